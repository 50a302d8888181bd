package com.nornetor.render.node;

import com.nornetor.core.util.AbstractSink;

/**
 * Visits an object, passing each of its slot nodes to an overridable method.
 */
public abstract class NodeVisitor extends AbstractSink
{
   private final RenderContext context;

   /**
    * Constructs a new NodeVisitor.
    * 
    * @param rc
    */
   protected NodeVisitor(RenderContext rc)
   {
      this.context = rc;
   }

   @Override
   public void flush()
   {
      super.flush();
   }

   /**
    * A SkinnedMesh passes each part transform, a Sprite its appearance; any other data is ignored.
    * Always returns 0.
    */
   @Override
   public int visit(Object data)
   {
      if (data instanceof SkinnedMesh)
      {
         SkinnedMesh mesh = (SkinnedMesh) data;
         int count = mesh.getPartCount();
         for (int i = 0; i < count; i++)
         {
            onVisit(mesh.getPartTransform(i));
         }
      }
      else if (data instanceof Sprite)
      {
         onVisit(((Sprite) data).getAppearance());
      }
      return 0;
   }

   /**
    * Called for each SlotNode.
    */
   public void onVisit(SlotNode node)
   {
   }
}
