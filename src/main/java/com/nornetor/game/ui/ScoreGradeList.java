/*
 * Edits the score grade thresholds of a StructLevel as a list of selectable rows, one per grade
 * when the model is a ThresholdLevel. createContent rebuilds the rows. An edge click on a row
 * turns its size into a threshold. It then drags neighbouring rows so that sizes stay in order
 * from the first grade to the last.
 */
package com.nornetor.game.ui;

import com.nornetor.array.ArrayUtil;
import com.nornetor.game.core.StructLevel;
import com.nornetor.game.core.ThresholdLevel;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.Joint;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.c.aj.format.IntRangeFormat;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

public class ScoreGradeList extends Joint {
	private StructLevel model;
	/**
	 * Non-null only after createContent found a ThresholdLevel with grades, which is why
	 * handleEdgeClick can cast the model to ThresholdLevel.
	 */
	private SceneNode[] gradeRows;

	public ScoreGradeList(WidgetFactory factory, int id, int flags, SceneContext context) {
		super(factory, id, flags, context);
	}

	protected final StructLevel getModel() {
		return model;
	}

	@Override
	public void createContent() {
		super.createContent();
		clearChildren();
		if (model != null)
			setTitle(new TextFormat(model.getName()));
		if (model instanceof ThresholdLevel) {
			ThresholdLevel thresholds = (ThresholdLevel) model;
			int count = thresholds.getGradeCount();
			if (count > 0) {
				gradeRows = new SelectableNode[count];
				for (int i = 0; i < count; i++) {
					gradeRows[i] = createGradeRow(thresholds, i);
					addItem(gradeRows[i]);
				}
			}
		}
	}

	protected SceneNode createGradeRow(ThresholdLevel level, int index) {
		// Labels are numbered from 1, so index 0 reads as grade 1.
		SelectableNode row = createEntry(new IntRangeFormat("Score Grade "
				+ (index + 1) + ": %0", level.getMinValue(index),
				level.getScoreCap(index), level.getLimitValue(index)));
		row.addFlags(8388608);
		row.setValue(level.getThreshold(index));
		return row;
	}

	@Override
	public void clearChildren() {
		super.clearChildren();
		gradeRows = null;
	}

	protected void syncRowValue(SelectableNode row, int index, int value) {
		// Rows without that collider flag keep both their size and their threshold.
		if (row.getColliderField().hasAnyFlag(1024)) {
			row.setSize(value);
			setGradeValue(index, value);
		}
	}

	protected void setGradeValue(int index, int value) {
		ThresholdLevel level = (ThresholdLevel) getModel();
		int min = level.getMinValue(index);
		// Maps a step in 0..limit-1 linearly onto min..cap. Example: min 100, cap 1100, limit 11
		// and value 3 give 100 + 1000*3/10 = 400. The limit value must be above 1.
		int threshold = min
				+ ((level.getScoreCap(index) - min) * value)
				/ (level.getLimitValue(index) - 1);
		((ThresholdLevel) getModel()).setThreshold(index, threshold);
	}

	@Override
	protected boolean handleEdgeClick(SceneNode node) {
		boolean handled = super.handleEdgeClick(node);
		if (!handled && gradeRows != null) {
			// Identity lookup, so only the row objects stored in gradeRows match.
			int index = ArrayUtil.indexOfIdentity(gradeRows, node);
			if (index != -1 && node instanceof SelectableNode) {
				SelectableNode row = (SelectableNode) node;
				ThresholdLevel level = (ThresholdLevel) model;
				int value = row.getSize();
				int count = level.getGradeCount();
				setGradeValue(index, value);
				// keep grades below the changed one from exceeding it
				for (int i = 0; i < index; i++) {
					SelectableNode other = (SelectableNode) gradeRows[i];
					if (other.getSize() > value)
						syncRowValue(other, i, value);
				}
				// keep grades above the changed one from falling under it
				for (int i = index + 1; i < count; i++) {
					SelectableNode other = (SelectableNode) gradeRows[i];
					if (other.getSize() < value)
						syncRowValue(other, i, value);
				}
				handled = true;
			}
		}
		return handled;
	}
}
