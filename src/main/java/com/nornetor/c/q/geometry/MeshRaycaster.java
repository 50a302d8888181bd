package com.nornetor.c.q.geometry;

import com.nornetor.math.vector.Vector3;

/**
 * Perform ray casts against a mesh.
 */
public class MeshRaycaster
{
  /** Temp objects used to not create garbage. */
  private static final Vector3 scratchVertices[] = new Vector3[3];
  /** Temp variable used to not create garbage. */
  private static final Vector3 scratchOrigin = new Vector3();
  /** Temp variable used to not create garbage. */
  private static final Vector3 scratchDir = new Vector3();
  /** Temp variables used in ray-triangle intersection algorithm that avoid creating garbage. */
  private static final Vector3 scratchEdge1 = new Vector3();
  /** Temp variables used in ray-triangle intersection algorithm that avoid creating garbage. */
  private static final Vector3 scratchEdge2 = new Vector3();
  /** Temp variables used in ray-triangle intersection algorithm that avoid creating garbage. */
  private static final Vector3 scratchP = new Vector3();
  /** Temp variable used in ray-triangle intersection algorithm that avoids creating garbage. */
  private static final Vector3 scratchQ = new Vector3();
  /** Temp variable used in ray-triangle intersection algorithm that avoids creating garbage. */
  private static final Vector3 scratchT = new Vector3();

  /**
   * All calls share these static buffers, so concurrent raycasts from different threads overwrite
   * each other's intermediate vectors.
   */
  static
  {
    for (int t = 0; t < MeshRaycaster.scratchVertices.length; ++t)
    {
      MeshRaycaster.scratchVertices[t] = new Vector3();
    }
  }

  /**
   * Mesh raycast.
   *
   * @param indices
   *        Optional short array of indices in vertices. If this is null then the
   *        vertices are assumed to already be in the correct order to implicitly
   *        form the mesh.
   * @param faceCounts
   *        Specifies the number of vertices in each face, and thus the number
   *        of triangles that the face will generate. If this is null, the mesh
   *        is assumed to be triangles.
   *        If {@code faceCount} is -1, it is taken from {@code faceCounts.length},
   *        {@code indices.length/3} or the number of vertices / 3.
   * @param vertices
   *        The vertices that define the mesh.
   * @param faceCount
   *        Number of faces in the mesh, or -1.
   * @param type
   *        Type of {@code vertices}: 0 byte[], 1 short[], 4 float[], 66 16.16 fixed-point int[].
   * @param positionDimensions
   *        Typically 3 for XYZ. If less than 3, Z coord assumed to be 0.
   * @param positionStride
   *        In elements, not bytes.
   * @param ray
   *        Ray to cast.
   * @param hitPoint
   *        When there is a hit, the point on the mesh is written to hitPoint. Can be null.
   * @param vertexOutputBuffer
   *        An optional {@code Vector3} that is filled from {@code vertexOutputData}
   *        at the last vertex of the nearest hit triangle.
   * @param vertexOutputData
   *        An optional {@code byte[]}/{@code short[]} that is used
   *        as the source for the data that {@code vertexOutputBuffer} gets populated with.
   * @return
   *        The distance along ray to the point of intersection, or
   *        {@code Float.MAX_VALUE} If there is no hit.
   */
  public static float raycastMesh(final short[] indices,
      final short faceCounts[],
      final Object vertices,
      int faceCount,
      final int type,
      final int positionDimensions,
      final int positionStride,
      final Object vertexOutputData,
      final Ray3D ray,
      final Vector3 hitPoint,
      final Vector3 vertexOutputBuffer)
  {
    final boolean is3D = positionDimensions >= 3;
    float distance = Float.MAX_VALUE;
    ray.getOrigin(MeshRaycaster.scratchOrigin);
    ray.getDirection(MeshRaycaster.scratchDir);

    // Grab the arrays. The following will set the ones not used to null.
    short[] sVertices = null;
    byte[] bbVertices = null;
    float[] fVertices = null;
    int[] biVertices = null;

    int indexA;

    // -1 is resolved in this order: faceCounts.length, then indices.length / 3, then in the switch
    // below the vertex count / 3.
    if (faceCount == -1)
    {
      if (faceCounts != null)
        faceCount = faceCounts.length;
      else if (indices != null)
        faceCount = indices.length / 3;
    }

    // A type outside 0, 1, 4 and 66 assigns no vertex array and loads no vertices.
    switch (type)
    {
      case 0: // byte
      {
        bbVertices = (byte[])vertices;
        if (faceCount == -1)
          faceCount = bbVertices.length / positionStride / 3;
        break;
      }

      case 66: // 16.16 fixed-point int
      {
        biVertices = (int[])vertices;
        if (faceCount == -1)
          faceCount = biVertices.length / positionStride / 3;
        break;
      }

      case 1: // short
      {
        sVertices = (short[])vertices;
        if (faceCount == -1)
          faceCount = sVertices.length / positionStride / 3;
        break;
      }

      case 4: // float
      {
        fVertices = (float[])vertices;
        if (faceCount == -1)
          faceCount = fVertices.length / positionStride / 3;
        break;
      }
    }

    int facePosition = 0;
    int firstIndex = 0;
    // 1 means plain triangles: two vertices are loaded before the inner loop and one more inside
    // it. A face of n vertices in faceCounts gives n - 2 triangles.
    int outerLoopCount = 1;
    for (int currentFace = 0;currentFace < faceCount;++currentFace)
    {
      if (faceCounts != null)
        outerLoopCount = faceCounts[currentFace] - 2;

      // For each face, get the indices of its first two vertices.
      if (indices == null)
      {
        // facePosition runs on across faces without resetting, so each face takes exactly its own
        // vertex count of entries.
        firstIndex = facePosition++;
        indexA = facePosition++;
      }
      else
      {
        firstIndex = indices[facePosition++];
        // Indices are signed shorts, so only 0..32767 address vertices.
        indexA = indices[facePosition++];
      }

      // Load the first two vertices of the fan.
      int vA = 0;
      switch (type)
      {
        case 0:
        {
          // The stride counts elements, so vertex 5 at stride 6 starts at element 30.
          vA = firstIndex * positionStride;
          MeshRaycaster.scratchVertices[1].set(
              bbVertices[vA++],
              bbVertices[vA++],
              is3D ? bbVertices[vA] : 0);
          vA = indexA * positionStride;
          MeshRaycaster.scratchVertices[2].set(
              bbVertices[vA++],
              bbVertices[vA++],
              is3D ? bbVertices[vA] : 0);
          break;
        }

        case 66:
        {
          // 1.5258789e-05F is 1/65536
          vA = firstIndex * positionStride;
          MeshRaycaster.scratchVertices[1].set(
              biVertices[vA++] * 1.5258789e-05F,
              biVertices[vA++] * 1.5258789e-05F,
              is3D ? biVertices[vA] * 1.5258789e-05F : 0);
          vA = indexA * positionStride;
          MeshRaycaster.scratchVertices[2].set(
              biVertices[vA++] * 1.5258789e-05F,
              biVertices[vA++] * 1.5258789e-05F,
              is3D ? biVertices[vA] * 1.5258789e-05F : 0);
          break;
        }

        case 1:
        {
          vA = firstIndex * positionStride;
          MeshRaycaster.scratchVertices[1].set(
              sVertices[vA++],
              sVertices[vA++],
              is3D ? sVertices[vA] : 0);
          vA = indexA * positionStride;
          MeshRaycaster.scratchVertices[2].set(
              sVertices[vA++],
              sVertices[vA++],
              is3D ? sVertices[vA] : 0);
          break;
        }

        case 4:
        {
          vA = firstIndex * positionStride;
          MeshRaycaster.scratchVertices[1].set(
              fVertices[vA++],
              fVertices[vA++],
              is3D ? fVertices[vA] : 0);
          vA = indexA * positionStride;
          MeshRaycaster.scratchVertices[2].set(
              fVertices[vA++],
              fVertices[vA++],
              is3D ? fVertices[vA] : 0);
          break;
        }
      }

      // Then, for each subsequent vertex, tack on another triangle.
      int swap = 1;
      int current = 0;
      int last = 2;
      for (int t = 0;t < outerLoopCount;++t)
      {
        final int i;
        if (indices == null)
        {
          i = facePosition++;
        }
        else
        {
          i = indices[facePosition++];
        }

        vA = i * positionStride;
        switch (type)
        {
          case 0:
          {
            MeshRaycaster.scratchVertices[current].set(
                bbVertices[vA],
                bbVertices[vA + 1],
                is3D ? bbVertices[vA + 2] : 0);
            break;
          }

          case 66:
          {
            MeshRaycaster.scratchVertices[current].set(
                1.5258789e-05F * biVertices[vA],
                1.5258789e-05F * biVertices[vA + 1],
                is3D ? biVertices[vA + 2] * 1.5258789e-05F : 0);
            break;
          }

          case 1:
          {
            MeshRaycaster.scratchVertices[current].set(
                sVertices[vA],
                sVertices[vA + 1],
                is3D ? sVertices[vA + 2] : 0);
            break;
          }

          case 4:
          {
            MeshRaycaster.scratchVertices[current].set(
                fVertices[vA],
                fVertices[vA + 1],
                is3D ? fVertices[vA + 2] : 0);
            break;
          }
        }

        final Vector3 v1;
        final Vector3 v2;
        // Odd triangles swap their last two vertices, so every triangle keeps the same winding.
        // rayTriangle only reports one winding, so this order matters.
        if ((t & 1) == 0)
        {
          v1 = MeshRaycaster.scratchVertices[last];
          v2 = MeshRaycaster.scratchVertices[current];
        }
        else
        {
          v1 = MeshRaycaster.scratchVertices[current];
          v2 = MeshRaycaster.scratchVertices[last];
        }

        final float newDistance = MeshRaycaster.rayTriangle(MeshRaycaster.scratchVertices[swap],
            v1, v2,
            MeshRaycaster.scratchOrigin, MeshRaycaster.scratchDir, null);
        if (newDistance < distance)
        {
          distance = newDistance;
          if (hitPoint != null)
            MeshRaycaster.rayTriangle(MeshRaycaster.scratchVertices[swap], v1, v2,
                MeshRaycaster.scratchOrigin, MeshRaycaster.scratchDir, hitPoint);

          // If the data of the nearest vertex was requested...
          if (vertexOutputBuffer != null && vertexOutputData != null)
          {
            // vA is the position offset of the vertex just loaded, reused as the offset into
            // vertexOutputData. Any array that is not byte[] is read as short[].
            if (vertexOutputData instanceof byte[])
              vertexOutputBuffer.fromBytes((byte[])vertexOutputData, vA);
            else
              vertexOutputBuffer.fromShorts((short[])vertexOutputData, vA);
          }
        }

        // Advances the rotation: the oldest slot becomes the one the next vertex is loaded into.
        final int tempSwap = last;
        last = current;
        current = swap;
        swap = tempSwap;
      }
    }

    return distance;
  }

  /**
   * Ray-triangle intersection.
   *
   * @param vertex0
   *        First vertex.
   * @param vertex1
   *        Second vertex.
   * @param vertex2
   *        Third vertex.
   * @param rayOrigin
   *        Origin of ray to raycast with. Make sure the ray is in the same space as the verts.
   * @param rayDirection
   *        Direction of ray to intersect.
   * @param hitPoint
   *        Receives the hit location. Can be null.
   * @return
   *        The distance to the point of intersection, or {@code Float.MAX_VALUE} if there was no intersection.
   */
  public static float rayTriangle(final Vector3 vertex0,
      final Vector3 vertex1,
      final Vector3 vertex2,
      final Vector3 rayOrigin,
      final Vector3 rayDirection,
      final Vector3 hitPoint)
  {
    float distance = Float.MAX_VALUE;
    // Find vectors for two edges sharing vert0.
    MeshRaycaster.scratchEdge1.setDifference(vertex1, vertex0);
    MeshRaycaster.scratchEdge2.setDifference(vertex2, vertex0);

    // Begin calculating determinant - also used to calculate U parameter.
    MeshRaycaster.scratchQ.setCross(rayDirection, MeshRaycaster.scratchEdge2);

    // If determinant is near zero, ray lies in plane of triangle.
    final float det = MeshRaycaster.scratchEdge1.dot(MeshRaycaster.scratchQ);

    // A det below 1e-6 rejects rays parallel to the triangle and triangles wound the other way, so
    // only one face of each triangle can be hit.
    if (!(det < 1e-6F))
    {
      // Calculate distance from vert0 to ray origin.
      MeshRaycaster.scratchP.setDifference(rayOrigin, vertex0);

      // Calculate U parameter and test bound.
      final float u = MeshRaycaster.scratchP.dot(MeshRaycaster.scratchQ);

      // u and v are compared against the unscaled det, which is positive here, so the division
      // waits until a hit is certain.
      if (!(u < 0.f) && !(u > det))
      {
        // Prepare to test V parameter.
        MeshRaycaster.scratchT.setCross(MeshRaycaster.scratchP, MeshRaycaster.scratchEdge1);

        // Calculate V parameter and test bound.
        final float v = rayDirection.dot(MeshRaycaster.scratchT);

        if (!(v < 0.f) && !(u + v > det))
        {
          // Ray does intersect. Calculate t, remember that we only did
          // a single, scaled part of the full formula -- here we complete its
          // calculation.
          final float t = MeshRaycaster.scratchEdge2.dot(MeshRaycaster.scratchT);
          if (t < 0.f)
            return distance;

          // Scale everything back into the correct range.
          final float invDet = 1.0f / det;
          // Measured in multiples of rayDirection, matching Sphere.intersectRay.
          distance = t * invDet;
          final float scaledU = u * invDet;
          final float scaleValue = invDet * v;

          // If the location of the hit is needed...
          if (hitPoint != null)
          {
            hitPoint.set(vertex0);
            // The hit lies at vertex0 + u * edge1 + v * edge2, using the scaled u and v.
            hitPoint.addScaled(MeshRaycaster.scratchEdge1, scaledU); //->beta
                                                                     // note: barycentric co-ordinates -> alpha = 1-beta-gamma
            hitPoint.addScaled(MeshRaycaster.scratchEdge2, scaleValue); //->gamma
          }
        }
        // No hit value -> return default initialized value
      }
      // No hit value -> return default initialized value
    }
    // No hit value -> return default initialized value
    return distance;
  }

  /**
   * Flip the winding of an indexed triangle mesh by swapping the first two
   * indices of each triangle.
   *
   * @param indices
   *        Indices for the mesh.
   */
  public static void flipWinding(final short[] indices)
  {
    // Swapping the first two indices of each triple reverses the triangle's orientation. A
    // leftover pair at the end is swapped too, and a single leftover index reads past the end.
    for (int index = 0,count = indices.length;index < count;index += 3)
    {
      final short swap = indices[index];
      indices[index] = indices[index+1];
      indices[index+1] = swap;
    }
  }
}
