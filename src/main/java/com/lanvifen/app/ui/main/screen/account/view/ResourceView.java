/*
 * Square view that leaves sizing and painting to a ResourceDrawer. onMeasure keeps the smaller
 * measured side, forces a square of that size and passes it to the drawer. setResource hands the
 * resource to the drawer and asks for a redraw, and onDraw paints through the drawer.
 */
package com.lanvifen.app.ui.main.screen.account.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.lanvifen.app.core.model.Resource;

/**
 * View to render the arc with a hole at the bottom.
 * It displays total and left amount of a resource
 */
public class ResourceView extends View {

  private ResourceDrawer resourceDrawer;

  public ResourceView(Context context) {
    super(context);
    init();
  }

  public ResourceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    resourceDrawer = new ResourceDrawer(getContext());
  }


  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int height = getMeasuredHeight();
    int width = getMeasuredWidth();
    // A measured 300 × 200 becomes a 200 × 200 square.
    int viewSize = Math.min(height, width);
    setMeasuredDimension(viewSize, viewSize);
    // Called on every measure pass, but setSize does nothing when the size is unchanged.
    resourceDrawer.setSize(viewSize);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    resourceDrawer.draw(canvas);
  }

  public void setResource(Resource resource){
    resourceDrawer.setResource(resource);
    // The size stays the same, so only a redraw is requested to show the new texts and arc.
    invalidate();
  }

}
