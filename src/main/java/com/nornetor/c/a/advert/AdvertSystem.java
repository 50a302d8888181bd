/*
 * Abstract ad placement that keeps registered requests in activeAds and answers queries by their
 * numeric ad type. resolve sends 1210/1211, 1212 and 1213 to three resolvers. Each asks the
 * subclass's slotFor for a position and writes a state code into state[0]. The sequence and random
 * kinds draw on slots, the id list filled through releaseAdvert and refreshAdvert. The class also
 * serves as resource loader for type 4 and hands the real loading to the host's loader for the
 * parsed type.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdAdapter;
import com.nornetor.advert.AdPlacement;
import com.nornetor.advert.AdQuery;
import com.nornetor.advert.AdRequest;
import com.nornetor.advert.AdRequestGroup;
import com.nornetor.array.IntArray;
import com.nornetor.array.ObjectArray;
import com.nornetor.billing.Product;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceEntry;
import com.nornetor.resource.ResourceLoader;
import com.nornetor.resource.ResourceUtil;
import com.nornetor.resource.ResultListener;
import com.nornetor.tag.TagNamer;
import com.nornetor.tag.TagUtil;

public abstract class AdvertSystem extends AdPlacement implements ResultListener,
    ResourceLoader {
  /**
   * Read by AdvertActionFactory as the action target for product labels.
   */
  final int index;
  protected final PurchaseManager host;
  /**
   * Every request registered through startLoad, searched by id in getAdvertAt.
   */
  private ObjectArray activeAds = new ObjectArray(8, 8);
  // Indices of ads that can be requested.
  private IntArray slots = new IntArray(8, 8);
  protected TagNamer display;
  
  public AdvertSystem(AdvertActionFactory owner2, PurchaseManager host, int index) {
    super("AdvertSystemBasic", owner2);
    this.host = host;
    this.index = index;
  }
  
  @Override
  protected void onInit() {
  }
  
  protected void startLoad(AdRequest ad) {
    activeAds.add(ad);
  }
  
  /**
   * Registers a load action only when a purchase manager exists and the SKU names a product with
   * flag 1024. Its first code is 1252 for adapters with role 1213 and 1255 otherwise, and it is
   * followed by the strength.
   */
  protected boolean tryAttach(int position, AdAdapter adapter, int strength, String productId) {
    boolean result = false;
    if (host != null) {
      Product target = host.getCatalog().findProductBySku(productId);
      if (target != null) {
        if (target.hasFlag(1024)) {
          startLoad(new AdvertLoadAction(this, adapter, position,
              adapter.getRole() == 1213 ? 1252 : 1255,
                  strength, target));
          result = true;
        }
      }
    }
    return result;
  }
  
  public AdRequest getAdvertAt(int index) {
    // The argument is a request id, not a list position.
    return (AdRequest)TagUtil.findIdIn(activeAds, index);
  }
  
  /**
   * Linear scan that returns the first load action of this adapter whose product is the very
   * object the catalog gives for the SKU. It returns null when there is no host, the SKU is
   * unknown or nothing matches.
   */
  protected AdRequest findAdvert(AdAdapter adapter, String productId) {
    if (host != null) {
      Product target = host.getCatalog().findProductBySku(productId);
      if (target != null) {
        for (int i = 0, count = activeAds.size(); i < count; ++i) {
          AdRequest action = (AdRequest)activeAds.get(i);
          if (action.getAdapter() == adapter) {
            if (action instanceof AdvertLoadAction) {
              AdvertLoadAction target2 = (AdvertLoadAction)action;
              if (target2.getTarget() == target) {
                return action;
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * An unknown ad type returns null and leaves state[0] unwritten.
   */
  final AdRequest resolve(AdQuery info, int[] state) {
    AdRequest action;
    switch (info.adType) {
    case 1210:
    case 1211:
      action = resolveCurrent(info, state);
      break;

    case 1212:
      action = resolveNext(info, state);
      break;
      
    case 1213:
      action = resolveRequest(info, state);
      break;
      
    default:
      action = null;
      break;
    }
    return action;
  }
  
  protected final AdRequest resolveRequest(AdQuery info, int[] state) {
    int state2 = 4;
    AdRequest result = null;

    // slots is emptied before slotFor runs, so only ids added during that call reach
    // buildSequence.
    clearSlots();
    int position = slotFor(info);
    if (position != -1) {
      if (position == KIND_SECOND) {
        // KIND_SECOND also reports state 1 three times in four (nextInt(4) != 0), otherwise the
        // default 4.
        result = buildSequence(position, slots);
        if (MathUtil.nextInt(4) != 0) {
          state2 = 1;
        }
      } else if (position == KIND_THIRD) {
        result = buildSequence(position, slots);
      } else if (position == KIND_FOURTH) {
        result = buildSequence(position, slots);
      } else {
        result = getAdvertAt(position);
        state2 = 5;
      }
    } else {
      // A miss reports 0, a plain position reports 5, and the three sequence kinds keep 4 unless
      // changed above.
      state2 = 0;
    }
    state[0] = state2;
    return result;
  }
  
  protected final AdRequest resolveNext(AdQuery info, int[] state) {    
    int state2;
    int slot;
    
    clearSlots();
    int position = slotFor(info);
    if (position != -1) {
      // Example: with slots [3, 7], nextInt(2) returning 1 picks id 7. An empty list gives -1,
      // which ends in null with state 0.
      if (position == KIND_FIRST) {
        int count = slots.size();
        slot = count == 0 ? -1 : slots.get(MathUtil.nextInt(count));
        state2 = 0;
      } else {
        slot = position;
        state2 = 5;
      }
      
      if (slot != -1) {
        AdRequest result = getAdvertAt(slot);
        // State 0 takes the priority of the chosen ad's adapter.
        state[0] = state2 == 0 ? result.getAdapter().getPriority() : state2; 
        return result;
      }
    } else {
      state2 = 0;
    }

    state[0] = state2;
    return null;
  }
  
  protected final AdRequest resolveCurrent(AdQuery info, int[] state) {
    int state2 = 0;
    AdRequest result = null;

    // Unlike the other two resolvers, this one does not clear slots first.
    int position = slotFor(info);
    if (position != -1) {
      state2 = 5;
      result = getAdvertAt(position);
    }

    state[0] = state2;
    return result;
  }
  
  protected void clearSlots() {
    slots.clear();
  }
  
  protected void releaseAdvert(int i) {
    AdRequest ad = getAdvertAt(i);
    // Only ids with a registered request are offered. Duplicates are kept, so an id added twice is
    // twice as likely in resolveNext.
    if (ad != null) {
      slots.add(i);
    }
  }
  
  protected void refreshAdvert(int i) {
    AdRequest ad = getAdvertAt(i);
    if (ad instanceof AdvertLoadAction) {
      AdvertLoadAction target = (AdvertLoadAction)ad;
      // Unpurchased products stay on offer; purchased ones and requests that are not load actions
      // are left out.
      if (!target.getTarget().isPurchased()) {
        releaseAdvert(i);
      }
    }
  }
  
  private AdRequestGroup buildSequence(int position, IntArray indices) {
    AdRequestGroup result;
    int count = indices.size();
    // No indices gives null rather than an empty group.
    if (count == 0) {
      result = null;
    } else {
      AdRequest[] children = new AdRequest[count];
      for (int i = 0; i < count; ++i) {
        int ci = indices.get(i);
        AdRequest ad = getAdvertAt(ci);
        children[i] = ad;
      }
      // The three sequence kinds differ only in the flag argument, which is 1 for KIND_FOURTH and
      // 0 otherwise; 1254 is the type AdvertActionFactory builds into an AdvertCycle.
      result = new AdRequestGroup(
          this, setState(1213), position, 1254,
          position == KIND_FOURTH ? 1 : 0, children);
    }
    return result;
  }
  
  protected abstract int slotFor(AdQuery info);

  @Override
  public void initialize(ResourceBank manager) {
    super.initialize(manager);
    // A null display marks the first initialization, so onInit runs only once however often
    // initialize is called.
    if (display == null) {
      display = ((AdvertActionFactory)getHost()).applyRules().getResources2();
      onInit();
    }
  }

  @Override
  public boolean supportsType(int type) {
    return type == 4;
  }

  public String[] getResourceNames(int type) {
    String[] result;
    if (supportsType(type)) {
      result = AdvertStrings.names;
    } else {
      result = null;
    }
    return result;
  }

  @Override
  public String getExtension(int type) {
    String[] names = getResourceNames(type);
    // The first name doubles as the extension; unsupported types give null.
    return (names != null ? names[0] : null);
  }

  @Override
  public void startLoad(ResourceEntry e) {
    int typeKey = e.getType();
    int type = ResourceUtil.parseResourceType(typeKey);
    ResourceLoader loader = getHost().getResourceManager().requireLoader(type);
    e.setCallback(type, this);
    loader.startLoad(e);
  }

  @Override
  public void onResult(ResourceEntry e, int actionId, Object result) {
    Object result2 = result;
    boolean success = result2 != null;
    // Only action id 0 is passed on, as state 0 carrying the result; other ids are ignored.
    if (actionId == 0) {
      e.notifyState(0,
          success ? result2 : null);
    }
  }

  @Override
  public void continueLoad(ResourceEntry e, Object data) {
    // Continuing a load is always refused, by reporting state 2 with FALSE.
    e.notifyState(2, Boolean.FALSE);
  }

  @Override
  public void flush() {
  }
}
