/*
 * Base for actors that hold a list of projectiles and fire one at a time. Spare ammo lives as
 * children of a holder node in child slot 1, while subclasses keep the loaded projectile elsewhere
 * through swapCurrent and getCurrentAmmo. selectAmmo and equipAt move a projectile from the holder
 * into the current position, leaving an empty holder slot that unloadAmmo refills and fire
 * detaches. onDepthChanged and fire move it between state 0 and the loaded states 100 and 101.
 * Each change of loaded ammo is reported to the projectile, if it is a LaunchListener, and to the
 * owning building. The ammo list round-trips through the launchTypes property.
 */
package com.nornetor.audio.cue;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.SpriteEmitter;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.math.vector.Vector3;
import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.property.PropertyUtils;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.util.ObjectCopier;

public abstract class Launcher extends Actor
{
    /**
     * 1500 by default, 3000 after setReloadMode(1); isFastReload reports 1 only for 3000.
     */
    private int reloadTime;
    /**
     * Type and level of the last successful selectAmmo, or -1 when there is none; reselectCurrent
     * replays them.
     */
    private int selectedGroup = -1;
    private int selectedSlot = -1;
    /**
     * Reused by fire to build the launch velocity.
     */
    private Vector3 aimVector = new Vector3();

    /**
     * Source of the ammo
     */
    private PairSet ammoList;

    /**
     * Number of times fired
     */
    private int fireCount;
    private float speed;

    public Launcher(Launcher o)
    {
        super(o);
        reloadTime = o.reloadTime;
        ammoList = (PairSet) ObjectCopier.copyOf(o.ammoList);
        selectedGroup = o.selectedGroup;
        selectedSlot = o.selectedSlot;
        fireCount = o.fireCount;
        speed = o.speed;
        aimVector = new Vector3(o.aimVector);
    }

    public Launcher(GameWorldScreen world, int type, int subType, DisplayParams attribs)
    {
        super(world, type, subType, attribs, null);
        // Speed scales with the owner, so a diameter of 2 gives 104.
        setSpeed(getOwner().getDiameter() * 52);
        setReloadMode(0);
    }

    public void setSpeed(float bulletSpeed)
    {
        this.speed = bulletSpeed;
    }

    public final float getSpeed()
    {
        return speed;
    }

    public final TrailRenderer getSensor()
    {
        return (TrailRenderer) getOwner().createTarget(20042, 0, true);
    }

    public void setReloadMode(int newReloadMode)
    {
        // Any mode other than 1 selects 1500.
        this.reloadTime = (newReloadMode == 1) ? 3000 : 1500;
    }

    public final int isFastReload()
    {
        return(reloadTime == 3000) ? 1 : 0;
    }

    /**
     * Gets the reload time
     */
    final int getReloadTime()
    {
        return reloadTime;
    }

    // Ammo holder, slot 1
    protected final SceneNode getAmmoSlots()
    {
        return getChildSlot(1);
    }

    protected SpriteEmitter getLaunchStats()
    {
        return (SpriteEmitter) getOwner().createTarget(20040, 0, false);
    }

    public void setAmmoList(PairSet source)
    {
        SceneNode ammoSlots = getAmmoSlots();

        if (ammoSlots == null)
        {
            // Attach another node to hold the ammo items
            ammoSlots = getFactory().createEntityAt(0, 16, true);
            ammoSlots.orFlags(2, 128);
            ammoSlots.setEnabled(false);
            setChildSlot(1, ammoSlots);
        }
        // Old ammo is destroyed even when source is null, which leaves an empty holder.
        ammoSlots.destroyChildren();

        if (source == null)
        {
            ammoList = null;
        }
        else
        {
            getFactory();
            int n = source.size();

            for (int i = 0; i < n; i++)
            {
                // Each pair gives the type as key and the level as value. The new subtree is
                // optimized only while the owner is active.
                Actor sn = createAmmo(source.keyAt(i), source.valueAt(i));

                if (getOwner().isActive())
                {
                    LayoutUtil.optimizeGfxSubtrees(sn, Integer.MAX_VALUE, null, 1, "Ammo");
                }
                getAmmoSlots().addChild(sn);
            }
            // A copy of source is stored, so this list is the configured one and not the holder's
            // changing contents.
            ammoList = (PairSet) source.copy();
        }
    }

    protected Actor createAmmo(int type, int level)
    {
        Actor ammo = getFactory().spawnActor(type, level);

        BuoyantEntity ownerEntity = getOwner();
        CyclicSource cycle = new CyclicSource(3);

        SpriteEmitter stats = getLaunchStats();
        cycle.setSource(stats, 0);
        // Half of the first stats segment is idle and the rest is the active window, so length 10
        // gives setWindow(5, 0, 5). The period is five times the owner's radius, and the cycle
        // plays once.
        float segLength = stats.getSegment(0).getLength();
        float idleTime = segLength / 2F;

        cycle.setWindow(idleTime, 0, segLength - idleTime);
        cycle.setPeriod(ownerEntity.getRadius() * 5);
        cycle.setLooping(false);
        ammo.setCycle(cycle);

        return ammo;
    }

    public final Actor getAmmo(int slot)
    {
        Actor ammo = (Actor) getAmmoSlots().getChildSlot(slot);
        // An empty holder slot falls back to the loaded projectile.
        return (ammo == null) ? getCurrentAmmo() : ammo;
    }

    public final int countAmmo()
    {
        int count = 0;
        SceneNode ammoSlots = getAmmoSlots();

        if (ammoSlots != null)
        {
            count += ammoSlots.getChildCount();
        }
        // Counts the loaded projectile too; a missing holder counts as zero.
        return (getCurrentAmmo() == null) ? count : count + 1;
    }

    public boolean addAmmo(int type, int level)
    {
        // Always returns true; the holder must already exist.
        Actor ammo = createAmmo(type, level);
        getAmmoSlots().addChild(ammo);
        ((AbstractBuilding) getOwner()).onContact(this, ammo);

        return true;
    }

    public void onIdle()
    {
        setState(100);
    }

    protected void onAmmoLoaded()
    {
        setState(100);
    }

    protected final void reselectCurrent()
    {
        selectAmmo(selectedGroup, selectedSlot);
    }

    protected final int getSlotIndex()
    {
        // Index of the first empty holder slot, which is the hole left where equipAt took the
        // current projectile.
        return getAmmoSlots().getChildList().indexOf(null);
    }

    public void unloadAmmo()
    {
        Actor old = swapCurrent(null);

        // With nothing loaded, nothing is notified or moved.
        if (old == null)
        {
            return;
        }

        if ((old != null) && (old instanceof LaunchListener))
        {
            ((LaunchListener) old).onAttachState(this, old, false);
        }
        ((AbstractBuilding) getOwner()).notifyDetach(this, old, false);

        // The projectile goes back into the first hole after its paint is disposed.
        int slot = getSlotIndex();
        old.ensurePaint().dispose();
        getAmmoSlots().setChildSlot(slot, old);
    }

    protected void equipAt(int i)
    {
        Actor eq = null;

        // The current projectile goes back to the holder first, so it is not lost when slot i is
        // emptied.
        if (getCurrentAmmo() != null)
        {
            unloadAmmo();
        }

        if (i != -1)
        {
            // setChildSlot returns the previous occupant and leaves a hole. With -1 nothing is
            // equipped, yet the owner is still notified with null.
            eq = (Actor) getAmmoSlots().setChildSlot(i, (SceneNode) null);
        }
        swapCurrent(eq);

        if ((eq != null) && (eq instanceof LaunchListener))
        {
            ((LaunchListener) eq).onAttachState(this, eq, true);
        }
        ((AbstractBuilding) getOwner()).notifyAttach(this, eq, true);
    }

    public boolean selectAmmo(int type, int level)
    {
        boolean ok = false;
        SceneNode ammoSlots = getAmmoSlots();

        if (type != -1)
        {
            int slot = GridUtils.indexOfMatchIn(ammoSlots.getChildList(), false, type, level);

            if (slot != -1)
            {
                selectedGroup = type;
                selectedSlot = level;
                equipAt(slot);
                ok = true;
            }
        }

        // On failure the selection is cleared and slot 0 is equipped, so a failed select still
        // changes the loaded projectile.
        if (!ok)
        {
            selectedGroup = -1;
            selectedSlot = -1;
            equipAt(0);
        }
        return ok;
    }

    public final int getFireCount()
    {
        return fireCount;
    }

    public final PairSet getAmmoList()
    {
        return ammoList;
    }

    public final PairSet copyAmmoList()
    {
        PairSet ammo;
        // n includes the loaded projectile, which getAmmo returns for an empty holder slot.
        int n = countAmmo();

        if (n == 0)
        {
            ammo = null;
        }
        else
        {
            ammo = new PairSet(n);

            for (int i = 0; i < n; i++)
            {
                Actor x = getAmmo(i);
                ammo.addPair(x.getType(), x.getLevel());
            }
        }
        return ammo;
    }

    public void reset()
    {
        // Re-equips the remembered type and level, or slot 0 when there is none.
        unloadAmmo();
        reselectCurrent();
    }

    public final void fire(Vector3 origin, Vector3 v, float initialSpeed)
    {
        // Needs a loaded projectile. The empty holder slot it came from is then detached.
        Actor bullet = swapCurrent(null);
        getAmmoSlots().detachChildAt(getSlotIndex(), true);

        AbstractBuilding owner = (AbstractBuilding) getOwner();
        RigidBody b = bullet.getRigidBody();
        b.addFlags(1);
        owner.onContact(owner.getPrimaryPart(), bullet);

        bullet.ensurePaint().setTranslation(origin);
        // The launch velocity is v scaled by initialSpeed, so v (0, 1, 0) at 40 gives (0, 40, 0).
        aimVector.set(v);
        aimVector.scale(initialSpeed);
        b.setVelocity(aimVector);
        fireCount++ ;
        getLaunchStats().reset();

        if (bullet instanceof LaunchListener)
        {
            ((LaunchListener) bullet).onAttach(this, bullet, v, initialSpeed);
        }
        owner.onEnterTarget(this, bullet, v, initialSpeed);
        getWorld().setPhase(0);

        // The fired projectile is no longer current, so only the holder is counted: ammo left
        // returns to state 100 through onAmmoLoaded, and none left means state 0.
        if (countAmmo() > 0)
        {
            onAmmoLoaded();
        }
        else
        {
            setState(0);
        }
    }

    public void notifyDetachState(Actor projectile, ObjectArray receivers, boolean isActive)
    {
        // Each receiver must implement LaunchListener, here and in the other notify methods, or
        // the cast throws.
        int n = receivers.size();

        for (int i = 0; i < n; i++)
        {
            LaunchListener l = (LaunchListener) receivers.get(i);
            l.onDetachState(this, projectile, isActive);
        }
    }

    public void notifyAttachState(Actor projectile, ObjectArray receivers, boolean isActive)
    {
        int n = receivers.size();

        for (int i = 0; i < n; i++)
        {
            LaunchListener l = (LaunchListener) receivers.get(i);
            l.onAttachState(this, projectile, isActive);
        }
    }

    public void notifyAttachAt(Actor projectile, Vector3 playerVector, float speed, ObjectArray receivers)
    {
        int n = receivers.size();

        for (int i = 0; i < n; i++)
        {
            LaunchListener l = (LaunchListener) receivers.get(i);
            l.onAttach(this, projectile, playerVector, speed);
        }
    }

    public void notifyLaunch(ObjectArray receivers)
    {
        int n = receivers.size();

        for (int i = 0; i < n; i++)
        {
            LaunchListener l = (LaunchListener) receivers.get(i);
            l.onLaunch(this);
        }
    }

    public void notifyAcquire(Actor target, ObjectArray receivers)
    {
        int n = receivers.size();

        for (int i = 0; i < n; i++)
        {
            LaunchListener l = (LaunchListener) receivers.get(i);
            l.onAcquire(this, target);
        }
    }

    @Override
    protected void onStateEvent(int changeType, int state)
    {
        super.onStateEvent(changeType, state);

        switch (state)
        {
            // Entering 101 re-equips the remembered selection.
            case 101:
            {
                reselectCurrent();
                break;
            }
        }
    }

    @Override
    protected void onDepthChanged(int delta)
    {
        super.onDepthChanged(delta);
        BuoyantEntity owner = getOwner();

        switch (state)
        {
            case 0:
            {
                // Reloads from state 0 only when nothing is loaded, spares exist and the owner
                // lacks flag 16777216. That flag also sends states 100 and 101 back to 0.
                if ((getCurrentAmmo() == null) && (countAmmo() > 0) && (!owner.hasAnyFlag(16777216)))
                {
                    onIdle();
                }
                break;
            }
            case 100:
            case 101:
            {
                if (owner.hasAnyFlag(16777216))
                {
                    setState(0);
                }
                break;
            }
        }
    }

    /*
     * The ammo holder is kept out of the slots while the entity is attached.
     */
    @Override
    public void attachEntity(ActorEntity parent)
    {
        // setChildSlot returns the holder, which is put back once super.attachEntity returns.
        SceneNode reticle = setChildSlot(1, (SceneNode) null);
        super.attachEntity(parent);
        setChildSlot(1, reticle);
    }

    public int totalAmmoSize()
    {
        int total = 0;
        int n = countAmmo();

        for (int i = 0; i < n; i++)
        {
            Actor ammo = getAmmo(i);
            // Sums getScore over the holder and the loaded projectile.
            total += ammo.getScore();
        }
        return total;
    }

    // Forms the building calls.

    /** Same as fire: shoots the loaded projectile from origin along v. */
    public final void launch(Vector3 origin, Vector3 v, float initialSpeed)
    {
        fire(origin, v, initialSpeed);
    }

    public final void notifyAttach(Actor projectile, ObjectArray receivers, boolean isActive)
    {
        notifyAttachState(projectile, receivers, isActive);
    }

    public final void notifyDetach(Actor projectile, ObjectArray receivers, boolean isActive)
    {
        notifyDetachState(projectile, receivers, isActive);
    }

    public final void enterTarget(Actor projectile, Vector3 playerVector, float speed, ObjectArray receivers)
    {
        notifyAttachAt(projectile, playerVector, speed, receivers);
    }

    public final void collectTargets(ObjectArray receivers)
    {
        notifyLaunch(receivers);
    }

    public final void handleContact(Actor target, ObjectArray receivers)
    {
        notifyAcquire(target, receivers);
    }

    public final void addBackSprites(ObjectArray renderList)
    {
        drawUnder(renderList);
    }

    public final void addFrontSprites(ObjectArray renderList)
    {
        drawOver(renderList);
    }

    /**
     * True in the loaded states 100 and 101.
     */
    public final boolean isActive()
    {
        return state == 100 || state == 101;
    }

    public final void setInactive()
    {
        setState(0);
    }

    /**
     * Subclass hooks, reached through addBackSprites and addFrontSprites.
     */
    protected void drawUnder(ObjectArray renderList)
    {
        // Nothing by default
    }

    protected void drawOver(ObjectArray renderList)
    {
        // Nothing by default
    }

    @Override
    public void saveTo(PropertyAccess dest)
    {
        super.saveTo(dest);

        // Writes the configured list from setAmmoList, not what is left in the holder. A null or
        // empty list writes nothing.
        PairSet ammo = ammoList;

        if ((ammo != null) && (ammo.size() > 0))
        {
            PropertyUtils.putString(dest, "launchTypes", GridUtils.formatPairs(ammo, ',', ((GameWorld) world).getEventTable()));
        }
    }

    @Override
    public void loadFrom(PropertyReader src)
    {
        super.loadFrom(src);

        String str = PropertyUtils.getString(src, "launchTypes");
        if (str != null)
        {
            // Rebuilds the holder from the saved pairs; a missing key leaves the ammo as it was.
            setAmmoList(GridUtils.parsePairs(str, ',', world.getEventTable()));
        }
    }

    public abstract Actor getCurrentAmmo();

    public abstract boolean hasAmmo();

    /**
     * Installs newAmmo, or null to empty it, as the loaded projectile and returns the one it
     * replaced. unloadAmmo and fire rely on that returned value.
     */
    protected abstract Actor swapCurrent(Actor newAmmo);
}
