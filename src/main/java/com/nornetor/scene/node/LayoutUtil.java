/*
 * Static helpers for rectangles, boxes and scene trees. The align and placement methods take align
 * bits and a transform code 0–7, which is an index into TRANSFORM_NAMES: odd codes swap width and
 * height, and codes 4 and up are mirrored. transformRect writes through the shared static
 * scratchRect before copying the result into dst. The optimizeGfxSubtrees overloads all lead to
 * the list-range version. That version gathers each qualifying node's elements through applyStyle
 * and groups elements whose styles match. It marks fully grouped nodes, and lone elements when
 * asked, with flag 524288 so later steps skip them.
 */
package com.nornetor.scene.node;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.element.Elements;
import com.nornetor.c.log.Log2;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rect2D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.math.vector.Vector3;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.text.StringUtil;

public abstract class LayoutUtil {
	/**
	 * Filter that applyStyle hands to Elements.defaultQueue when collecting elements.
	 */
	public static final ColoredElementFilter defaultHelper = new ColoredElementFilter();
	/**
	 * Position in this array is the transform code used throughout; findTransformIndex maps a name
	 * back to it.
	 */
	public static final String[] TRANSFORM_NAMES = { "NONE", "ROT90", "ROT180",
			"ROT270", "MIRROR", "MIRROR_ROT90", "MIRROR_ROT180",
			"MIRROR_ROT270", };
	/**
	 * Scratch box reused by transformRect; every call that does not pass align 128 overwrites its
	 * contents.
	 */
	private static final Box3 scratchRect = new Box3();

	/**
	 * Align bits: 2 anchors at the right edge, 4 centres horizontally, 0x10
	 * anchors at the bottom edge, 0x20 centres vertically.
	 */
	public static void alignRect(int x, int y, int w, int h, int align,
			int transform, Rect2D out) {

		// Odd codes turn the rect a quarter, so its width becomes the given height; the swap comes
		// before alignment so anchoring uses the turned size.
		if (isSwapped(transform)) {
			int tmp = w;
			w = h;
			h = tmp;
		}

		// Right anchoring wins over centring when both bits are set. Integer halving truncates:
		// x=100, w=41, align 4 gives x=80.
		if ((align & 2) != 0) {
			x -= w;
		} else if ((align & 4) != 0) {
			x -= w / 2;
		}

		// Vertical bits work the same way, with 0x10 winning over 0x20.
		if ((align & 0x10) != 0) {
			y -= h;
		} else if ((align & 0x20) != 0) {
			y -= h / 2;
		}

		out.left = x;
		out.top = y;
		out.width = w;
		out.height = h;
	}

	/**
	 * Float form of alignRect that stores min and max corners instead of origin and size; halving
	 * is exact, so x=100, w=41, align 4 gives minX=79.5 and maxX=120.5.
	 */
	public static void alignRectF(float x, float y, float w, float h,
			int align, int transform, Rectangle out) {

		if (isSwapped(transform)) {
			float tmp = w;
			w = h;
			h = tmp;
		}

		if ((align & 2) != 0) {
			x -= w;
		} else if ((align & 4) != 0) {
			x -= w * 0.5f;
		}

		if ((align & 0x10) != 0) {
			y -= h;
		} else if ((align & 0x20) != 0) {
			y -= h * 0.5f;
		}

		out.minX = x;
		out.minY = y;
		out.maxX = x + w;
		out.maxY = y + h;
	}

	/**
	 * Aligns only in x and y; z keeps its given value, depth is added unchanged, and width and
	 * height swap for odd transforms.
	 */
	private static void alignRectBox(final float x, final float y,
			final float z, final float width, final float height,
			final float depth, final int align, final int transform,
			final Box3 out) {
		float w = width, h = height;
		if (isSwapped(transform)) {
			w = height;
			h = width;
		}

		float a = x;
		float b = y;
		if ((align & 2) != 0) {
			a -= w;
		} else if ((align & 4) != 0) {
			a -= w * 0.5f;
		}

		if ((align & 0x10) != 0) {
			b -= h;
		} else if ((align & 0x20) != 0) {
			b -= h * 0.5f;
		}

		out.minX = a;
		out.minY = b;
		out.minZ = z;
		out.maxX = a + w;
		out.maxY = b + h;
		out.maxZ = z + depth;
	}

	/**
	 * out may be the same box as src, since every extent is read into arguments before
	 * alignRectBox writes anything.
	 */
	public static void alignBox(Box3 src, int align, int transform, Box3 out) {
		alignRectBox(src.minX, src.minY, src.minZ, src.maxX - src.minX,
				src.maxY - src.minY, src.maxZ - src.minZ, align, transform, out);
	}

	/**
	 * Returns b when bit 2 is set, the midpoint when bit 4 is set, otherwise a. Example: a=10,
	 * b=30, flags 4 gives 20.
	 */
	public static float pickHorizontal(final float a, float b,
			final int layoutFlags) {
		if ((layoutFlags & 2) == 0) {
			if ((layoutFlags & 4) != 0) {
				b = (a + b) * 0.5f;
			} else {
				b = a;
			}
		}
		return b;
	}

	/**
	 * Vertical counterpart of pickHorizontal, using bits 0x10 and 0x20.
	 */
	public static float pickVertical(final float a, float b,
			final int layoutFlags) {
		if ((layoutFlags & 0x10) == 0) {
			if ((layoutFlags & 0x20) != 0) {
				b = (a + b) * 0.5f;
			} else {
				b = a;
			}
		}
		return b;
	}

	/**
	 * Bit 1 gives 0, otherwise bit 2 gives 1, otherwise 2; bit 1 wins when both are set.
	 */
	public static final int gravityToIndex(final int flags) {
		return ((flags & 1) != 0) ? 0
				: ((flags & 2) != 0) ? 1 : 2;
	}

	/**
	 * Bounds of a w by h quad after the transform, with one corner at the origin; odd codes swap
	 * the extents. Example: w=4, h=2, code 1 gives (0,-4)-(2,0).
	 */
	public static void setRotationQuad(final float w, final float h,
			final int transform, final Rectangle out) {
		switch (transform) {
		case 1:
			out.minX = 0;
			out.minY = -w;
			out.maxX = h;
			out.maxY = 0;
			break;

		case 2:
			out.minX = -w;
			out.minY = -h;
			out.maxX = 0;
			out.maxY = 0;
			break;

		case 3:
			out.minX = -h;
			out.minY = 0;
			out.maxX = 0;
			out.maxY = w;
			break;

		case 4:
			out.minX = -w;
			out.minY = 0;
			out.maxX = 0;
			out.maxY = h;
			break;

		case 5:
			out.minX = 0;
			out.minY = 0;
			out.maxX = h;
			out.maxY = w;
			break;

		case 6:
			out.minX = 0;
			out.minY = -h;
			out.maxX = w;
			out.maxY = 0;
			break;

		case 7:
			out.minX = -h;
			out.minY = -w;
			out.maxX = 0;
			out.maxY = 0;
			break;

		default:
			out.minX = 0;
			out.minY = 0;
			out.maxX = w;
			out.maxY = h;
			break;
		}
	}

	/**
	 * Maps each point (x, y) to (-y, x) for code 1, (-x, -y) for 2, (y, -x) for 3, (-x, y) for 4,
	 * (-y, -x) for 5, (x, -y) for 6 and (y, x) for 7, picking fields so min stays below max. src
	 * and dst must be different objects, since later lines read fields that earlier lines
	 * overwrite.
	 */
	public static void transformQuad(final Rectangle src, final int transform,
			final Rectangle dst) {
		switch (transform) {
		// Example: src (1,2)-(3,5) gives (-5,1)-(-2,3).
		case 1: {
			dst.minX = -src.maxY;
			dst.minY = src.minX;
			dst.maxX = -src.minY;
			dst.maxY = src.maxX;
		}
			break;

		case 2:
			dst.minX = -src.maxX;
			dst.minY = -src.maxY;
			dst.maxX = -src.minX;
			dst.maxY = -src.minY;
			break;

		case 3:
			dst.minX = src.minY;
			dst.minY = -src.maxX;
			dst.maxX = src.maxY;
			dst.maxY = -src.minX;
			break;

		case 4:
			dst.minX = -src.maxX;
			dst.minY = src.minY;
			dst.maxX = -src.minX;
			dst.maxY = src.maxY;
			break;

		case 5:
			dst.minX = -src.maxY;
			dst.minY = -src.maxX;
			dst.maxX = -src.minY;
			dst.maxY = -src.minX;
			break;

		case 6:
			dst.minX = src.minX;
			dst.minY = -src.maxY;
			dst.maxX = src.maxX;
			dst.maxY = -src.minY;
			break;

		case 7:
			dst.minX = src.minY;
			dst.minY = src.minX;
			dst.maxX = src.maxY;
			dst.maxY = src.maxX;
			break;

		default:
			dst.minX = src.minX;
			dst.minY = src.minY;
			dst.maxX = src.maxX;
			dst.maxY = src.maxY;
			break;
		}
	}

	public static void transformRect(Rectangle src, Rectangle dst,
			int uvAlign, int uvTransform) {
		// Align value 128 selects a plain transform of the quad; any other value re-anchors the
		// rect at its min corner using the align bits and the transform's swap.
		if (uvAlign == 128) {
			transformQuad(src, uvTransform, dst);
		} else {
			// Z extents are zero here and only the x and y fields are copied back.
			Box3 scratch = scratchRect;
			alignRectBox(src.minX, src.minY, 0, src.maxX - src.minX, src.maxY - src.minY, 0,
					uvAlign, uvTransform, scratch);
			dst.minX = scratch.minX;
			dst.minY = scratch.minY;
			dst.maxX = scratch.maxX;
			dst.maxY = scratch.maxY;
		}
	}

	/**
	 * Angle in radians: codes 1 and 5 give 3π/2, 2 and 6 give π, 3 and 7 give π/2; 0, 4 and any
	 * other code give 0, so each mirrored code shares its rotation's angle.
	 */
	public static float rotationAngle(int transform) {
		float angle = 0;
		switch (transform) {
		case 1:
		case 5:
			angle = 4.712389f;
			break;
		case 2:
		case 6:
			angle = 3.1415927f;
			break;
		case 3:
		case 7:
			angle = 1.5707964f;
			break;
		}
		return angle;
	}

	/**
	 * True for codes 4 to 7, and for any larger value.
	 */
	public static boolean isMirrored(int rotation) {
		return rotation >= 4;
	}

	/**
	 * True for odd codes: ROT90, ROT270 and their mirrored forms.
	 */
	public static boolean isSwapped(int rotation) {
		return (rotation & 1) != 0;
	}

	public static int findTransformIndex(String name) {
		int i = StringUtil.indexOf(TRANSFORM_NAMES, name);
		// A name not in the table falls back to 0, NONE.
		return i == -1 ? 0 : i;
	}

	/**
	 * Maps x in screen space to local u in rect (i.e. range 0 -> 1).
	 * 
	 * @param rect
	 *            The source rectangle
	 * @param x
	 *            An x value in screen space
	 */
	public static float toLocalX(Rect2D rect, float x) {
		// Example: left 100, width 200, x 150 gives 0.25. A zero width yields infinity or NaN
		// rather than an exception, as this is float division.
		return (x - rect.left) / rect.width;
	}

	/**
	 * Maps y in screen space to local v in given rect (i.e. range 0 -> 1).
	 * 
	 * @param rect
	 *            The source rectangle
	 * @param y
	 *            A y value in screen space
	 */
	public static float toLocalY(Rect2D rect, float y) {
		return (y - rect.top) / rect.height;
	}

	/**
	 * Converts x in range 0 -> 1 to normalised device units, which have the
	 * range [-1,+1].
	 */
	public static float toNdcX(float x) {
		// 0 gives -1, 0.5 gives 0 and 1 gives +1.
		return x * 2.f - 1.f;
	}

	/**
	 * Converts y in range 0 -> 1 to normalised device units, which have the
	 * range [-1,+1]; y is flipped.
	 */
	public static float toNdcY(float y) {
		// 0 gives +1 and 1 gives -1.
		return 1.f - y * 2.f;
	}

	/**
	 * Requests every path in stringList; the result of the first request is
	 * stored in stringList[1] and returned.
	 */
	public static int measureStrings(ResourceBank bank, String resPathBase,
			short[] stringList, int memFlags) {
		// stringList holds the count at index 0 and the result slot at index 1; entry i is found
		// through the offset at index i+2, with its length at offset+3 and its characters from
		// offset+4.
		short count = stringList[0];
		int fullLength;
		int size = -1;
		for (int i = 0; i < count; i++) {
			short offset = stringList[i + 2];
			short length = stringList[offset + 3];
			String path = resPathBase;
			for (int j = 0; j < length; j++) {
				char c = (char) stringList[offset + 4 + j];
				path = path + c;
			}
			// Every path is requested, but only the first result is kept; with a count of zero the
			// stored and returned value is -1.
			fullLength = bank.requestResourceDefault(path, 2, memFlags);
			if (i == 0) {
				size = fullLength;
			}
		}
		// The cast truncates results outside the short range.
		stringList[1] = (short) size;
		return size;
	}

	/**
	 * Toggles a flag on or off.
	 * 
	 * @param flags
	 *            The value to change.
	 * @param on
	 *            1 to enable the flag, otherwise the flag is disabled.
	 * @return The changed flags
	 */
	public static int withFlag(int flags, int on) {
		// Only bit 8 changes: flags 3 with on 1 gives 11, flags 11 with on 0 gives 3; any on value
		// other than 1 clears the bit.
		return on == 1 ? flags | 8 : flags & ~8;
	}

	public static void disposeChildren(SceneNode node) {
		int found = 0;
		int count = node.getChildCount();
		SceneNode child;
		// Slots may hold nulls, so i runs over slots while found counts non-null children,
		// stopping once found reaches the child count.
		for (int i = 0, length = count; found < length; ++i) {
			child = node.getChildSlot(i);
			if (child != null) {
				if (child instanceof Displayable) {
					if (!child.hasFlag(524288)) {
						((Displayable) child).isVisible();
					}
				}
				++found;
			}
		}
	}

	public static Object applyStyle(SceneNode node, ObjectArray styleList) {
		// Goes through the shared static Elements.defaultQueue; optimizeGfxSubtrees ignores the
		// returned state and reads the list it passed in.
		Elements.defaultQueue.collectMatching(styleList, defaultHelper);
		return NodeUtils.findFirstState(node, Elements.defaultQueue);
	}

	public static void optimizeGfxSubtrees(final ObjectArray scanList,
			final int start, final int count, final int layer,
			final PairSet sceneClass, final int memFlags, String ref) {
		boolean log = false;
		final int end = start + count;
		final ObjectArray tmpA = new ObjectArray(count, count * 2);
		final ObjectArray tmpB = new ObjectArray(count, count * 2);
		final ObjectArray tmpC = new ObjectArray(count, count * 2);
		// A layer of Integer.MAX_VALUE means every layer matches.
		boolean forLayer = layer == Integer.MAX_VALUE;
		int totalCount = 0;
		int groupedCount = 0;

		for (int i = start; i < end; ++i) {
			SceneNode node = (SceneNode) scanList.get(i);
			if (node != null) {
				// A node already marked 524288 was fully absorbed into an earlier group and is
				// skipped.
				if (!node.hasFlag(524288)) {
					if (node.hasFlag(1024)) {
						if (sceneClass == null
								|| sceneClass.containsPair(node.getRow(),
										node.getColumn())) {
							// Collect the matching elements of the subtree
							// into tmpA
							applyStyle(node, tmpA);
							int countA = tmpA.size();
							for (int j = 0; j < countA; ++j) {
								ColoredElement ce = (ColoredElement) tmpA
										.get(j);

								if (!ce.hasFlag(524288)) {
									if (ce.hasFlag(1024)) {

										// Each qualifying element starts a group in tmpC with
										// itself as first member, even if nothing joins it.
										if (forLayer
												|| layer == ce.getLayer()) {
											// Potential hit! Start a new
											// collection
											tmpC.add(ce);
											// Only elements passing testFlags(3, 8) search for
											// partners; the others end as one-member groups.
											if (ce.testFlags(3, 8)) {

												// Scan the nodes from node to
												// the end of scanList; elements
												// matching ce join the group,
												// and a node whose elements are
												// all grouped is marked
												for (int k = i; k < end; ++k) {
													// The scan starts at node i itself, so ce can gather
													// matching elements from its own node as well as
													// from later ones.
													SceneNode child = (SceneNode) scanList
															.get(k);
													if (child != null) {
														if (!child
																.hasFlag(524288)) {
															if (child
																	.hasFlag(1024)) {
																if (sceneClass == null
																		|| sceneClass
																				.containsPair(
																						child.getRow(),
																						child.getColumn())) {
																	applyStyle(
																			child,
																			tmpB);
																	int countB = tmpB
																			.size();
																	int hitCount = 0;
																	for (int h = 0; h < countB; ++h) {
																		ColoredElement cl = (ColoredElement) tmpB
																				.get(h);
																		if (cl.testFlags(3, 8)) {
																			if (cl.hasFlag(1024)) {
																				if (forLayer
																						|| layer == cl
																								.getLayer()) {
																					// ce itself never counts as a hit, while an element
																					// already marked 524288 counts without joining the
																					// group.
																					if (cl != ce) {
																						if (cl.hasFlag(524288)) {
																							++hitCount;
																						} else {
																							if (cl != ce) {
																								if (ce.matchesStyle(cl)) {
																									++hitCount;
																									tmpC.add(cl);
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																	// The outer loop skips a marked node when it reaches
																	// it, so that node's elements cannot start groups of
																	// their own.
																	if (hitCount == countB) {
																		// Every
																		// element
																		// is
																		// grouped,
																		// skip
																		// it
																		// from
																		// now
																		// on
																		child.addFlags(524288);
																	}
																	tmpB.clear();
																}
															}
														}
													}
												}
											}
											int groupCount = tmpC.size();
											// Only groups of two or more are bound with groupWith.
											// NodeUtils then sets bits on the last member,
											// relative to node when last has a sibling after it
											// there, otherwise relative to last's parent.
											if (groupCount > 1) {
												ColoredElement[] group = new ColoredElement[groupCount];
												tmpC.copyTo(group);
												ce.groupWith(group);
												ColoredElement last = group[group.length - 1];
												SceneNode fire = NodeUtils
														.hasSiblingAfter(last,
																node) ? node
														: last.getParent();
												// With no parent the bits are set on last directly.
												if (fire == null) {
													last.setFlagBits(2, 8);
												} else {
													NodeUtils
															.fireUntilSibling(
																	last,
																	2,
																	8,
																	fire);
												}
												groupedCount += groupCount;
											} else {
												// A lone element is marked 524288 only when memFlags
												// bit 1 is set.
												if ((memFlags & 1) != 0) {
													ce.addFlags(524288);
												}
											}
											if (log) {
												StringBuilder sb = new StringBuilder();
												sb.append("Group of ");
												sb.append(groupCount);
												ImageData style = ce.getStyle();
												if (style != null) {
													sb.append(" (");
													String file = PathUtil
															.fileName(style
																	.getTag());
													sb.append(file);
													sb.append(")");

												}
												if (!ce.testFlags(3, 8)) {
													sb.append(" Optimization OFF");

												}
												Log2.log("GfxUtil",
														"optimizeGfxSubtrees",
														sb.toString());
											}
											// tmpC is emptied so the next element starts a fresh
											// group.
											tmpC.clear();
											++totalCount;
										}
									}
								}
							}
							// tmpA is emptied before the next node's elements are collected.
							tmpA.clear();
						}
					}
				}
			}
		}
		if (log) {
			StringBuilder sb = new StringBuilder();
			sb.append("Total groups: ");
			sb.append(totalCount);
			Log2.log("GfxUtil", "optimizeGfxSubtrees", sb.toString());

			sb = new StringBuilder();
			sb.append("Total gfx entities optimised: ");
			sb.append(groupedCount);
			Log2.log("GfxUtil", "optimizeGfxSubtrees", sb.toString());

			sb = new StringBuilder();
			sb.append("Total top-level entities: ");
			sb.append(count);
			Log2.log("GfxUtil", "optimizeGfxSubtrees", sb.toString());
		}
	}

	public static void optimizeGfxSubtrees(final ObjectArray scanList,
			final int layer, final PairSet sceneClass,
			final int memFlags, String ref) {
		// Scans the whole list.
		optimizeGfxSubtrees(scanList, 0, scanList.size(), layer, sceneClass,
				memFlags, ref);
	}

	public static void optimizeGfxSubtrees(final SceneNode root,
			final int layer, final PairSet sceneClass, final int memFlags,
			final String ref) {
		// With root flag 16 only the first getChildCount() slots are scanned, otherwise every slot
		// up to the capacity; null slots are skipped either way, and ref defaults to the root's
		// tag.
		int end = root.hasFlag(16) ? root.getChildCount() : root.getChildCapacity();
		optimizeGfxSubtrees(root.getChildList(), 0, end, layer, sceneClass,
				memFlags, ref == null ? root.getTag() : ref);
	}

	/**
	 * Same as the SceneNode overload of optimizeGfxSubtrees.
	 */
	public static void optimizeGfxTree(final SceneNode root,
			final int layer, final PairSet sceneClass, final int memFlags,
			final String ref) {
		optimizeGfxSubtrees(root, layer, sceneClass, memFlags, ref);
	}

	/**
	 * Runs the default pass of optimizeGfxSubtrees(SceneNode).
	 */
	public static void flattenGfxSubtrees(final SceneNode root) {
		optimizeGfxSubtrees(root);
	}

	/**
	 * Also runs the default pass.
	 */
	public static void mergeGfxTree(final SceneNode root) {
		optimizeGfxSubtrees(root);
	}

	/**
	 * Queues the node for drawing.
	 */
	public static void addTo(final SceneNode node, final ObjectArray queue) {
		queue.add(node);
	}

	public static void optimizeGfxSubtrees(final SceneNode root) {
		// Defaults: every layer, no scene filter, and memFlags 1 so lone elements are marked
		// 524288.
		optimizeGfxSubtrees(root, Integer.MAX_VALUE, null, 1, null);
	}

	/**
	 * Direction 0 needs from >= to, direction 1 needs to >= from, and any other direction counts
	 * as ordered. A NaN on either side makes directions 0 and 1 false.
	 */
	public static final boolean isOrdered(final int direction, final float from,
			float to) {
		boolean ordered = true;
		if (direction == 0) {
			if (!(from >= to)) {
				ordered = false;
			}
		} else if (direction == 1) {
			if (!(to >= from)) {
				ordered = false;
			}
		}

		return ordered;
	}

	/**
	 * Computes the offset that aligns b with a.
	 */
	public static void computeAlignedOffset(final Box3 a, final Box3 b,
			final float xPlus, final float yPlus, final int align,
			final Vector3 out) {
		// Adding the offset to b moves b onto a. Bit 1 puts b's left edge xPlus inside a's: a.minX
		// 10, b.minX 4, xPlus 2 gives 8. Bit 2 matches right edges xPlus inside; otherwise the
		// getX values are matched. These bits differ from alignRect's.
		if ((align & 1) != 0) {
			// Align left edges
			out.x = a.minX - b.minX + xPlus;
		} else if ((align & 2) != 0) {
			// Align right edges
			out.x = a.maxX - b.maxX - xPlus;
		} else {
			// Align centers
			out.x = a.getX() - b.getX();
		}

		// Y uses bit 8 for min edges and 0x10 for max edges, applying yPlus the same way.
		if ((align & 8) != 0) {
			// Align front edges
			out.y = a.minY - b.minY + yPlus;
		} else if ((align & 0x10) != 0) {
			// Align rear edges
			out.y = a.maxY - b.maxY - yPlus;
		} else {
			// Align centers
			out.y = a.getY() - b.getY();
		}

		// Z is never aligned.
		out.z = 0;
	}
}
