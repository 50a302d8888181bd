/*
 * Moves an entity along a polyline found by name under the root entity, by setting its rigid
 * body's velocity rather than its position. The path is looked up lazily and cached as a spline
 * transformed by the path node's paint. On the first onIndexChanged the owner is placed at the
 * start offset. Every call then works out where the owner should be at its state time and sets a
 * velocity of fixed size toward that point. Settings round-trip through writeTo and readFrom.
 */
package com.nornetor.c.l.effect;


import com.nornetor.c.q.geometry.Spline;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.math.vector.Vector2;
import com.nornetor.math.vector.Vector3;
import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.property.PropertyUtils;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.ab.tool.PolylineShape;

/**
 * Component that sets its owner's body velocity so that it moves along a named path.
 */
public class PathFollowAction extends ComponentBase 
{
	/**
	 * Static, so once enabled it affects every instance: velocity is then set only when both axes
	 * differ from the target.
	 */
	private static boolean strictMode;
	/**
	 * These buffers are static and shared by every instance, so advance and applyPosition must not
	 * run concurrently.
	 */
	private static final float[] scratch = new float[3];
	private static final Vector3 tmpVector = new Vector3();

	private Spline path;
	private boolean pathResolved;
	private String pathId;
	private float speed;
	private float startOffset;
	private boolean looping;

	public PathFollowAction()
	{
		super("PATH_FOLLOW");

		setSpeed(1.0f);
	}

	public PathFollowAction(PathFollowAction op)
	{
		super(op);
		
		// The cached path and pathResolved are not copied, so the copy resolves its path again
		// under its own root and snaps to its start on first use.
		this.pathId = op.pathId;
		this.speed = op.speed;
		this.startOffset = op.startOffset;
		this.looping = op.looping;
	}

	@Override public Object copy()
	{
		return new PathFollowAction(this);
	}
	
	public static void enableStrictMode()
	{
		strictMode = true;
	}
	
	protected PolylineShape findPathNode()
	{
		// The named child must be a PolylineShape or the cast fails, and getRoot needs an owner to
		// be set.
		return (pathId != null)
				? (PolylineShape)NodeUtils.findChildByName(getRoot(), pathId)
				: null;
	}
	
	public void setPath(Spline path)
	{
		this.path = path;
	}
	
	/**
	 * Return the path whose node name matches this.pathId, if any
	 * @return the path or null
	 */
	public Spline getPath()
	{
		// While no node is found, path stays null and the lookup is repeated on every call.
		if (path == null)
		{
			PolylineShape pathNode = findPathNode();
			
			if (pathNode != null)
			{
				Transform paintNode = pathNode.getPaint();

				setPath(pathNode.getPositions(2));
				path.transform(paintNode);
			}
		}
		
		return path;
	}
	
	public void setPathId(String pathId)
	{
		this.pathId = pathId;
	}
	
	public final String getPathId()
	{
		return pathId;
	}
	
	public void setSpeed(float speed)
	{
		this.speed = speed;
	}
	
	public final float getSpeed()
	{
		return speed;
	}
	
	public void setStartOffset(float t)
	{
		this.startOffset = t;
	}
	
	public final float getStartOffset()
	{
		return startOffset;
	}
	
	public void setLooping(boolean flag)
	{
		this.looping = flag;
	}
	
	public final boolean isLooping()
	{
		return looping;
	}
	
	@Override public void onIndexChanged(int index)
	{
		super.onIndexChanged(index);
		
		// advance runs only once: it sets pathResolved even when no path was found, so a path
		// found later does not snap the owner to its start.
		if (!pathResolved)
			advance();
		applyPosition();
	}
	
	public void advance()
	{
		Spline path1 = getPath();
		
		if (path1 != null)
		{
			// E.g. a start offset of 0.5 on a path 200 long places the owner 100 along it.
			float startT = startOffset * path1.getTotalLength();
			
			path1.pointAt(startT, scratch, null);
			getOwner().ensurePaint().setTranslationFrom(scratch);
		}
		
		pathResolved = true;
	}
	
	protected void applyPosition()
	{
		BuoyantEntity root = getRoot();
		Entity owner = getOwner();
		RigidBody motion = owner.getBody();
		Spline path = getPath();
		
		// Nothing happens without a body, a body listener and a path.
		if (motion != null && motion.getListener() != null && path != null)
		{
			float pathLength = path.getTotalLength();	//< pathlength
			// Speed is relative to the root radius, and the state time divided by 1000 multiplies
			// it into a distance.
			float speed1 = (this.speed * root.getRadius());
			float start = startOffset * pathLength;			//< s0
			float t = (owner.getStateTime() / 1000.0f);
			float distanceTravelled = t * speed1 + start;	//< st
			boolean stopMotion = false;

			if (pathLength == 0)
			{
				distanceTravelled = 0;
			}
			
			else if (distanceTravelled > pathLength)
			{
				if (looping)
				{
					// E.g. a path 100 long at distance 170 has finished one lap, an odd count, so
					// an open path gives 100 - 70 = 30 and a closed one 70. At 270 both give 70.
					float distanceWithinCurrent = distanceTravelled % pathLength;
					
					// Open paths go back and forth, closed ones wrap around
					if (!path.isClosed())
						distanceTravelled = ((int)(distanceTravelled / pathLength) & 1) == 1
								? pathLength - distanceWithinCurrent
								: distanceWithinCurrent;
					else
						distanceTravelled = distanceWithinCurrent;
				}
				else
				{
					// Without looping the owner stops at the path end and the velocity is zeroed.
					distanceTravelled = pathLength;
					stopMotion = true;
				}
			}

			if (stopMotion)
			{
				motion.setVelocity(Vector3.ZERO);
			}
			else
			{
				path.pointAt(distanceTravelled, scratch, null);

				float dx = scratch[0];	// absolute x on path
				float dy = scratch[1];

				float currentX, currentY;

				owner.ensurePaint().getTranslationArray(scratch);
				currentX = scratch[0];
				currentY = scratch[1];
				dx -= currentX;
				dy -= currentY;
				
				// E.g. a target offset of (3, 0) gives velocity (speed1, 0) normally but zero
				// velocity in strict mode.
				if (!strictMode && (dx != 0 || dy != 0) || strictMode && (dx != 0 && dy != 0))
				{
					final float length1 = Vector2.length(dx, dy);
					final float targetSpeed = speed1;

					// The velocity always has size speed1 whatever the distance to the target
					// point.
					dx = (dx / length1) * targetSpeed;
					dy = (dy / length1) * targetSpeed;
				}
				else
				{
					dx = dy = 0;
				}
				
				tmpVector.x = dx;
				tmpVector.y = dy;
				motion.setVelocity(tmpVector);
			}
		}
	}
	
	@Override public void writeTo(PropertyAccess dest)
	{
		super.writeTo(dest);
		
		// pathID and loop are written only when set; speed and startOffset are always written.
		if (pathId != null)
			PropertyUtils.putString(dest, "pathID", pathId);
		if (looping)
			PropertyUtils.putString(dest, "loop", "TRUE");
		
		PropertyUtils.putString(dest, "speed", Float.toString(speed));
		PropertyUtils.putString(dest, "startOffset", Float.toString(startOffset));
	}
	
	@Override public void readFrom(PropertyReader rdr)
	{
		super.readFrom(rdr);
		
		pathId = PropertyUtils.getString(rdr, "pathID");
		
		String loop = PropertyUtils.getString(rdr, "loop");
		
		// Any loop value, not only TRUE, turns looping on, and an absent key leaves looping as it
		// was. Speed and startOffset also keep their values when absent, while pathId is always
		// replaced.
		if (loop != null)
			looping = true;
	
		String speed = PropertyUtils.getString(rdr, "speed");
		
		if (speed != null)
			this.speed = Float.parseFloat(speed);
		String startOffset = PropertyUtils.getString(rdr, "startOffset");
		
		if (startOffset != null)
			this.startOffset = Float.parseFloat(startOffset);
	}
	
	@Override public void appendText(String s)
	{
		super.appendText(s);
		
		// Text only extends an id that already exists.
		if (pathId != null)
			pathId += s;
	}
}
