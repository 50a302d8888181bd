/*
 * Base scene node for the game UI. It registers itself as a listener on the GameManager's level
 * and gives subclasses the game and the menu view. attach must run before disposal, because
 * onDispose removes the listener through the game that attach stored. Objects passed to enqueue
 * are held under the queue's lock and all disposed on the next depth change.
 */
package com.nornetor.game.ui;

import com.nornetor.array.ObjectArray;
import com.nornetor.game.core.GameLevel;
import com.nornetor.game.core.GameManager;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.SlotList;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.core.util.DisposeUtil;
import com.nornetor.c.visit.Element;
import com.nornetor.c.visit.Visitor;

public abstract class GameScreen extends SceneNode implements Visitor {
	private GameManager game;
	private ChildManager menuView;
	private ObjectArray queue = new ObjectArray(4, 8);
	private final SlotList[] tempArray = new SlotList[1];

	public GameScreen(WidgetFactory factory, int id, int flags) {
		super(factory, id, flags);
		Entity collider = getCollider();
		collider.setDefaultFilter(7167);
		collider.setFilterMode(-2147483647);
		setName("GameUI");
	}

	@Override
	protected void onDispose() {
		super.onDispose();
		game.getLevel().removeListener(this);
	}

	public void attach(GameManager game, ChildManager menuView) {
		this.game = game;
		this.menuView = menuView;
		this.game.getLevel().addListener(this);
	}

	public final GameManager getGame() {
		return game;
	}

	protected final GameLevel getGameLevel() {
		return game.getLevel();
	}

	protected final ChildManager getMenuView() {
		return menuView;
	}

	/**
	 * Locks the same queue that onDepthChanged drains, so adding and disposing never interleave.
	 */
	protected void enqueue(Object o) {
		synchronized (queue) {
			queue.add(o);
		}
	}

	@Override
	protected void onDepthChanged(int delta) {
		super.onDepthChanged(delta);
		synchronized (queue) {
			DisposeUtil.disposeList(queue);
		}
	}

	protected void deselectItem() {
		if (menuView != null) {
			// tempArray is a reused one-element array passed to findFirstIn. A node that is found
			// has its collider field disabled.
			SceneNode node = menuView.findFirstIn(tempArray);
			if (node != null)
				node.getColliderField().setEnabled(false);
		}
	}
	
	/**
	 * By default the key press and back press are reported as not handled.
	 */
	public boolean onKeyDown(int keyCode){
		return false;
	}
	
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean acceptAll(Element element, int depth, int flags) {
		return true;
	}

	@Override
	public void visitAll(Element element, int depth, int flags) {
	}

	public abstract void refreshUi();
}
