package com.nornetor.c.scene;

import com.nornetor.c.al.scene.Entity;
import com.nornetor.c.al.scene.TouchHandler;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Drawable;
import com.nornetor.scene.node.LayoutView;

/**
 * Shape node that lays out and drives an ActorEntity.
 */
public class ActorShapeEntity extends ShapeEntity implements Drawable
{
	private ActorEntity actor;
	private int drawCount;
	
	public ActorShapeEntity(GameWorld owner, int row, int column)
	{
		super(owner, row, column);
		// Flag 2097152 makes onDepthChanged forward depth to the actor.
		addFlags(2097152);
		setFlagsMasked(2, 260);
	}
	
	/**
	 * Disposes { actor } if this entity has flag 1048576.
	 * 
	 * @see #attachActor(ActorEntity, LayoutView)
	 */
	protected void onRemove()
	{
		super.onRemove();
		// The actor is disposed only when flag 1048576 is set, which this constructor does not
		// set.
		if (hasFlag(1048576) && (actor != null))
		{
			actor.dispose();
		}
	}

	/**
	 * Connects { newActor } and the { layout } to this entity. If the actor
	 * has a collider, this entity's collider takes its default filter and
	 * is bound to the layout and the actor's collider.
	 * 
	 * @param newActor Actor to associate this entity to.
	 * 
	 * @param layout Graphical layout used to position and size the entity. 
	 */ 
	public void attachActor(ActorEntity newActor, LayoutView layout)
	{
		actor = newActor;
		setShape(layout);
		// Resetting the count makes the next draw pass 1 as a first-time call.
		drawCount = 0;
		
		if (actor != null)
		{
			Entity model = newActor.getColliderField();
			if (model != null)
			{
				getCollider();
				collider.setDefaultFilter(model.getDefaultFilter());
			}
			else
			{
				// With no actor collider, this entity's collider is cleared as well.
				setCollider(null);
			}
			if (collider != null)
			{
				collider.setHandler(layout, (TouchHandler)newActor.getColliderField());
			}
		}
		else
		{
			setCollider(null);
		}
	}

	public final ActorEntity getOwnerRoot()
	{
		return actor;
	}
	

	protected void onDepthChanged(int depth)
	{
		super.onDepthChanged(depth);
		// While flag 2097152 is set, attachActor must already have set an actor. An actor with
		// flag 4 is not advanced from here.
		if (hasFlag(2097152) && !actor.hasFlag(4))
		{
			actor.setDepth(depth);
		}
	}
	
	/**
	 * Passes { item } to the actor's collider if the actor can handle it.
	 * 
	 * @see #actor
	 */
	public void handle(PooledObject item)
	{
		// Requires attachActor to have set an actor.
		if (actor.canHandle(item))
		{
			actor.getColliderField().dispatchEvent(item);
		}
	}
	
	protected Box3 computeBounds(Box3 source, Box3 target)
	{
		target.set(source);
		// Flattens the box to zero depth at the source's z.
		target.maxZ = target.minZ = source.getZ();
		return target; 
	}
	
	protected void applyBounds(Box3 bounds)
	{
		if (shape != null)
		{
			shape.setBounds((int)bounds.minX, (int)bounds.minY, (int)bounds.getWidth(), (int)bounds.getHeight());
		}
	}
	
	/**
	 * Lays out the actor in the shape; the last argument is 1 on the first
	 * call and 0 afterwards.
	 */
	public void draw(Canvas2 canvas, Transform transform, int transformOrigin)
	{
		// Without a shape nothing is drawn and drawCount stays unchanged.
		if (shape != null)
		{
			int firstTime = (drawCount == 0) ? 1 : 0;
			shape.layoutChild(canvas, actor, transformOrigin, firstTime);
			drawCount ++;
		}
	}
}
