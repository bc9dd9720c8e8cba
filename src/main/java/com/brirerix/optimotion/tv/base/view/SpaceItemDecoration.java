/*
 * Spaces RecyclerView items for linear, grid or staggered layouts by filling the offset rect
 * RecyclerView asks for on each item. getItemOffsets picks an offset rule from the layoutType
 * given at construction, and for both grid kinds it first stores the span count in a field the
 * rules read. Grids built with separate horizontal and vertical spacing use the edge rule; the
 * others split one spacing value across columns.
 */
package com.brirerix.optimotion.tv.base.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

  public static final int LINEAR_LAYOUT = 0;
  public static final int GRID_LAYOUT = 1;
  public static final int STAGGERED_LAYOUT = 2;
  private int horizontalSpacing;
  private int verticalSpacing;
  /**
   * Number of leading adapter positions that are treated as headers rather than grid cells.
   */
  private int headerCount;
  private int spacing;
  /**
   * Refreshed from the layout manager on every grid or staggered call, so the rules never see a
   * stale count.
   */
  private int spanCount;
  private boolean includeEdge;
  private int layoutType;

  /**
   * Leaves spacing at 0 and includeEdge false; a grid built here takes the edge rule unless both
   * spacings are 0.
   */
  public SpaceItemDecoration(int horizontalSpacing, int verticalSpacing, int headerCount, int layoutType) {
    this.horizontalSpacing = horizontalSpacing;
    this.verticalSpacing = verticalSpacing;
    this.headerCount = headerCount;
    this.layoutType = layoutType;
  }

  public SpaceItemDecoration(int spacing, boolean includeEdge, int layoutType) {
    this(spacing, 0, includeEdge, layoutType);
  }

  public SpaceItemDecoration(int spacing, int headerCount, boolean includeEdge, int layoutType) {
    this.spacing = spacing;
    this.headerCount = headerCount;
    this.includeEdge = includeEdge;
    this.layoutType = layoutType;
  }

  public SpaceItemDecoration(int spacing, int headerCount, int layoutType) {
    this(spacing, headerCount, true, layoutType);
  }

  public SpaceItemDecoration(int spacing, int layoutType) {
    this(spacing, 0, true, layoutType);
  }

  /**
   * Draws nothing beyond the base decoration; only offsets are supplied.
   */
  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDraw(c, parent, state);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    switch (layoutType) {
      case LINEAR_LAYOUT:
        applyLinearOffsets(outRect, view, parent, state);
        break;
      case GRID_LAYOUT:
        // GRID_LAYOUT needs a GridLayoutManager on the parent, or this cast throws
        // ClassCastException.
        spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // Built with a horizontal and a vertical spacing, the grid takes the edge offsets.
        if (horizontalSpacing != 0 || verticalSpacing != 0) {
          applyGridEdgeOffsets(outRect, view, parent, state);
        } else {
          applyGridOffsets(outRect, view, parent, state);
        }
        break;
      case STAGGERED_LAYOUT:
        // STAGGERED_LAYOUT needs a StaggeredGridLayoutManager on the parent, or this cast throws
        // ClassCastException.
        spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
        applyGridOffsets(outRect, view, parent, state);
        break;
    }
  }

  /**
   * Every item gets the spacing on its sides and bottom, so in a vertical list two neighbours are
   * one spacing apart.
   */
  private void applyLinearOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    outRect.left = spacing;
    outRect.right = spacing;
    outRect.bottom = spacing;


    // Add top margin only for the first item to avoid double space between items
    if (parent.getChildLayoutPosition(view) == 0) {
      outRect.top = spacing;
    } else {
      outRect.top = 0;
    }
  }


  /**
   * Splits each column's horizontal share so that every column is equally wide. Example with
   * spacing 12 and 3 spans, includeEdge true: column 0 gets left 12 and right 4, column 1 gets 8
   * and 8, column 2 gets 4 and 12, and each inner gap is 4+8=12.
   */
  private void applyGridOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view) - headerCount;
    // When headers exist, the header items (adapter positions below headerCount) get no offsets.
    if (headerCount !=0 && position < 0) {
      return;
    }
    int column = position % spanCount;
    if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
      // A staggered item's lane is its span index, not its position modulo spanCount.
      column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
    }
    if (includeEdge) {
      outRect.left = spacing - column * spacing / spanCount;
      outRect.right = (column + 1) * spacing / spanCount;
      if (position < spanCount) {
        outRect.top = spacing;
      }
      outRect.bottom = spacing;
    } else {
      // Without edges, 12 and 3 spans give columns 0..2 the (left, right) pairs (0, 8), (4, 4) and
      // (8, 0).
      outRect.left = column * spacing / spanCount;
      outRect.right = spacing - (column + 1) * spacing / spanCount;
      if (position >= spanCount) {
        outRect.top = spacing;
      }
    }
  }


  /**
   * Uses raw adapter positions and the manager's full item count, headers included. Example with 3
   * spans: for 10 items extraChild is 1 and only position 9 gets the closing margin, while for 9
   * items positions 6, 7 and 8 do.
   */
  private void applyGridEdgeOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
    int childCount = layoutManager.getItemCount();
    int extraChild = childCount % layoutManager.getSpanCount();
    int childPosition = parent.getChildAdapterPosition(view);

    if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {

      //Add bottom margin only for the last row

      //If no extra child, compare it with last row count
      if (extraChild == 0 && childPosition > childCount - layoutManager.getSpanCount() - 1) {
        outRect.bottom = verticalSpacing;
      }
      //Otherwise only the items of the incomplete last row get the bottom margin
      else if (extraChild != 0 && childPosition > childCount - extraChild - 1) {
        outRect.bottom = verticalSpacing;
      }

      int itemColumn = (childPosition + 1 - headerCount) % layoutManager.getSpanCount();
      outRect.top = verticalSpacing;
      outRect.left = horizontalSpacing / 2;
      outRect.right = horizontalSpacing / 2;
    } else {
      //In case of horizontal layout manager, add right margin only for the last column

      //If no extra child, compare it with last column count
      if (extraChild == 0 && childPosition > childCount - layoutManager.getSpanCount() - 1) {
        outRect.right = horizontalSpacing;
      }

      //Otherwise only the items of the incomplete last column get the right margin
      else if (extraChild != 0 && childPosition > childCount - extraChild - 1) {
        outRect.right = horizontalSpacing;
      }

      // A value of 0 marks the last item of each group of spanCount, which gets the bottom margin.
      int itemColumn = (childPosition + 1) % layoutManager.getSpanCount();
      if (itemColumn == 0) {
        outRect.bottom = verticalSpacing;
      }
      outRect.top = verticalSpacing;
      outRect.left = horizontalSpacing;
    }
  }

  /**
   * Source retention keeps this annotation out of the compiled class; its type defaults to
   * LINEAR_LAYOUT.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface LayoutManager {
    int type() default LINEAR_LAYOUT;
  }


}
