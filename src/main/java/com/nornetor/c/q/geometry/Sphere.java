package com.nornetor.c.q.geometry;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;

/**
 * A sphere, for 3D use.
 */
public class Sphere extends SolidPrimitive
{
  private static final Vector3 scratchVector;
  private static int poolIndex;
  /** Preallocated instances. */
  private static final Sphere[] pool;

  public float centerX, centerY, centerZ;
  public float radius;

  /**
   * Eight instances are created once, when the class loads, and all Sphere users share them.
   */
  static
  {
    scratchVector = new Vector3();
    poolIndex = 0;
    pool = new Sphere[8];
    for (int i = 0; i < 8; ++i)
    {
      pool[i] = new Sphere();
    }
  }

  public Sphere()
  {
  }

  Sphere(final Sphere copyFrom)
  {
    copyFrom(copyFrom);
  }

  /**
   * Deep-copy semantics.
   *
   * @return Copy of this object.
   */
  @Override
  public Object copy()
  {
    return new Sphere(this);
  }

  @Override
  public void set(final GeometricShape copyFrom)
  {
    if (copyFrom instanceof Sphere)
      copyFrom((Sphere)copyFrom);
    else
      super.set(copyFrom);
  }

  public void copyFrom(final Sphere another)
  {
    this.centerX = another.centerX;
    this.centerY = another.centerY;
    this.centerZ = another.centerZ;
    this.radius = another.radius;
  }

  public void fromBoundingBox(final Box3 bb)
  {
    // These are half-extents. The radius is half the box diagonal, so the sphere reaches every
    // corner. For example, a box from 0 to 2 on each axis gives center (1,1,1) and radius sqrt(3),
    // about 1.732.
    final float width = (bb.maxX - bb.minX) / 2.0f;
    final float height = (bb.maxY - bb.minY) / 2.0f;
    final float depth = (bb.maxZ - bb.minZ) / 2.0f;
    this.centerX = bb.minX + width;
    this.centerY = bb.minY + height;
    this.centerZ = bb.minZ + depth;
    this.radius = (float)Math.sqrt(width * width + height * height + depth * depth);
  }

  @Override
  public void translate(final float xDelta, final float yDelta, final float zDelta)
  {
    this.centerX += xDelta;
    this.centerY += yDelta;
    this.centerZ += zDelta;
  }

  @Override
  public void transform(Transform dlx)
  {
    dlx.addTo(this);
  }

  /**
   * Intersect with given ray.
   *
   * @param ray
   *        Ray in world
   * @param intersectionPoint
   *        Not used.
   * @return Distance along ray to intersection point, or Float.MAX_VALUE if there is none
   */
  public final float intersectRay(final Ray3D ray, final Vector3 intersectionPoint)
  {
    float intersectionDistance = Float.MAX_VALUE;
    final float centeredOriginX = ray.originX - centerX;
    final float centeredOriginY = ray.originY - centerY;
    final float centeredOriginZ = ray.originZ - centerZ;
    final float radSq = radius * radius;
    // This solves |o + t*d|^2 = r^2 with o relative to the center. d need not be unit length, so
    // every term is divided by |d|^2 and the result is in multiples of d. Example: origin
    // (0,0,-5), dir (0,0,1), radius 1 give U = -5 and discriminant 25 + (1 - 25) = 1, so the
    // distances are 4 and 6, and 4 is returned.
    final float U = centeredOriginX * ray.dirX + centeredOriginY * ray.dirY + ray.dirZ * centeredOriginZ;
    final float directionMagnitudeSq = ray.dirX * ray.dirX + ray.dirY * ray.dirY + ray.dirZ * ray.dirZ;
    final float U_div_directionMagSq = U / directionMagnitudeSq;
    final float neg_U_div_directionMagSq = -U_div_directionMagSq;
    final float discriminant = (U_div_directionMagSq * U_div_directionMagSq) + ((radSq -
        (centeredOriginX * centeredOriginX +
            centeredOriginY * centeredOriginY +
            centeredOriginZ * centeredOriginZ)) / directionMagnitudeSq);

    // check the discriminant to see if there is NO way there is an
    // intersection with the line
    if (!(discriminant < 0.0f))
    {
      // from here either one or two points are intersected
      final float sqrtDiscriminant = (float)Math.sqrt(discriminant);
      final float distance0 = neg_U_div_directionMagSq - sqrtDiscriminant;
      final float distance1 = neg_U_div_directionMagSq + sqrtDiscriminant;

      // check to make sure that the intersection is in front of the ray
      if (!(distance0 < 0.0f && distance1 < 0.0f))
      {
        // if one of the points is behind the origin of the ray, the other
        // one is used; otherwise the nearer one
        if (distance0 < 0)
        {
          intersectionDistance = distance1;
        }
        else if (distance1 < 0)
        {
          intersectionDistance = distance0;
        }
        else
        {
          intersectionDistance = Math.min(distance0, distance1);
        }
      }
    }
    return intersectionDistance;
  }

  /**
   * @return 0 if the spheres are disjoint, 1 if they overlap, 2 if one contains the other.
   */
  @Override
  public int getContainmentType(final float centerX, final float centerY, final float centerZ, final float bs)
  {
    int containmentType;

    final float differenceX = (this.centerX - centerX);
    final float differenceY = (this.centerY - centerY);
    final float differenceZ = (this.centerZ - centerZ);
    final float distanceSquared = (differenceX * differenceX + differenceY * differenceY + differenceZ * differenceZ);
    // Squared distances avoid a sqrt. innerRadius goes negative when bs exceeds radius, but
    // squaring makes 2 mean either sphere contains the other. Example: radius 5, bs 2, distance 4:
    // 16 < 49 and 16 >= 9, so the result is 1.
    final float outerRadius = this.radius + bs;
    final float innerRadius = this.radius - bs;
    if (distanceSquared >= (outerRadius * outerRadius))
      containmentType = 0;
    else if (distanceSquared >= (innerRadius * innerRadius))
      containmentType = 1;
    else
      containmentType = 2;
    return containmentType;
  }
}
