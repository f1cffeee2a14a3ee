/*
 * Draws a resource as a ring arc open at the bottom, with four text lines stacked inside it, onto
 * a square canvas whose side is given through setSize. The layout of the lines is fixed in the
 * constructor as fractions of the circle: each band's height share comes from a height array, and
 * its width is narrowed so the band fits inside the circle. setSize rescales the arc bounds,
 * stroke widths and font sizes. setResource copies fields from one of three resource kinds,
 * rebuilds the line texts and refits the fonts. draw paints the two arcs and then the text lines.
 */
package com.lanvifen.app.ui.main.screen.account.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.Resource;
import com.lanvifen.app.core.model.ResourceAccumulator;
import com.lanvifen.app.core.model.ResourceDiscount;
import com.lanvifen.app.core.model.ResourcePrepaid;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.PaintUtils;

import java.util.Date;

public class ResourceDrawer {
  /**
   * Width of the gap at the bottom, in degrees, so the arc sweeps 300 degrees.
   */
  private static final int BOTTOM_HOLE = 60;
  private static final float INFINITY_INCREASE_FACTOR = 1.7f;
  /**
   * Stroke widths are fractions of the radius, and the larger one (0.1) sets how far the arc
   * bounds are inset.
   */
  private static final float STROKE_LEFT_WIDTH = 0.1f;
  private static final float STROKE_USED_WIDTH = 0.05f;
  /**
   * Allowed difference, in pixels, between the fitted text height and the line height during the
   * font-size search.
   */
  private static final double TOLERANCE = 1.0;

  /**
   * Line numbers index LINE_HEIGHT, LINE_SIZES and lines; slots 0 and 5 are empty padding above
   * and below the text.
   */
  private static final int LINE_TITLE = 1;
  private static final int LINE_END_DATE = 2;
  private static final int LINE_LEFT_AMOUNT = 3;
  private static final int LINE_TOTAL_AMOUNT = 4;
  private Date endDate;
  private boolean isAccumulator;
  private boolean isPrepaid;
  private Double leftAmount;
  private Paint leftPaint;
  private Context context;
  private int mainColor;
  private String name;
  private Double totalAmount;
  private String unit;
  private Paint usedPaint;
  private int size = 10;
  private RectF bounds = new RectF();
  /**
   * Heights of the six bands as fractions of the inner diameter, from top to bottom; both arrays
   * sum to 1.0.
   */
  private final float[] LINE_HEIGHT;
  private final RectF[] LINE_SIZES; // Relative size and position of each line
  private final String INFINITY;
  private final Line[] lines;

  public ResourceDrawer(Context context) {
    this(context, false);
  }

  public ResourceDrawer(Context context, boolean widget) {
    if (context == null)
      throw new IllegalArgumentException("Context cannot be null!");
    this.context = context;
    LINE_HEIGHT = widget ? getWidgetLineHeights() : getMainLineHeights();
    LINE_SIZES = getLineSizes(LINE_HEIGHT);
    INFINITY = getResources().getString(R.string.infinity);
    this.lines = new Line[LINE_HEIGHT.length];
    init();
  }

  protected float[] getWidgetLineHeights() {
    return new float[] {0.25f, 0.00f, 0f, 0.30f, 0.20f, 0.25f};
  }

  protected float[] getMainLineHeights() {
    return new float[] {0.10f, 0.22f, 0.18f, 0.25f, 0.15f, 0.10f};
  }

  private static final float RADIUS_COEFFICIENT = 0.98f;

  protected RectF[] getLineSizes(float[] heightArr) {
    float step;
    RectF[] res = new RectF[heightArr.length];
    float position = 0;
    float radiusCoefficient = RADIUS_COEFFICIENT;

    for (int i = 0; i < heightArr.length; i++) {
      step = heightArr[i];
      float topDistanceToCenter = getDistanceToCenter(position);
      float bottomDistanceToCenter = getDistanceToCenter(position + step);
      // The edge farther from the centre decides the width, so both corners of the band stay
      // inside the circle.
      float lineHeight = Math.max(topDistanceToCenter, bottomDistanceToCenter) * 2;
      // Equals the chord length of a circle of diameter 0.98 at that edge, since sqrt(0.98² -
      // (2h)²) = 2·sqrt(0.49² - h²).
      float innerRadius = (float) Math.sqrt(Math.pow((radiusCoefficient), 2) - Math.pow(lineHeight, 2));
      float offset = (1 - innerRadius) / 2;
      RectF line = new RectF(offset, position, offset + innerRadius, position + step);
      res[i] = line;

      position += step;
    }

    return res;
  }

  // Distance of a relative vertical position from the circle center
  protected static float getDistanceToCenter(float y) {
    return Math.abs(0.5f - y);
  }

  public int getFirstLine() {
    return LINE_TITLE;
  }

  public int getLastLine() {
    // With six heights this returns 4.
    return LINE_HEIGHT.length - 2; // Lines enumerate from 1, last line is empty
  }

  private TextPaint getFont(int textColor) {
    return getFont(textColor, Typeface.DEFAULT);
  }

  private TextPaint getFont(int textColor, Typeface tf) {
    TextPaint p = new TextPaint();
    // textColor is a color resource id and is resolved to a color here.
    p.setColor(getContext().getResources().getColor(textColor));
    p.setFlags(Paint.ANTI_ALIAS_FLAG);
    p.setTypeface(tf);
    return p;
  }

  private void init() {
    leftPaint = PaintUtils.getPaint(getContext(), R.color.light_gray);
    usedPaint = PaintUtils.getPaint(getContext(), R.color.light_gray);
    // Indices match line numbers; the null entries at 0 and 5 are never read, because the loop
    // runs from 1 to 4.
    Integer [] colors = {null, R.color.dark_gray, R.color.light_gray, R.color.light_gray, R.color.dark_gray, null};
    for (int i = getFirstLine(); i <= getLastLine(); i++) {
      lines[i] = new Line(getFont(colors[i]));
    }
  }

  public void setLeftAmount(Double leftAmount) {
    this.leftAmount = leftAmount;
  }

  public void setSize(int size) {
    // size starts at 10, so a first call with 10 returns without computing bounds or stroke
    // widths.
    if (this.size != size) {
      this.size = size;
      recalculateBounds();
      // Font sizes depend on the inner diameter, which is derived from size.
      recalculateFontSizes();
      resetStroke();
    }
  }

  public int getSize() {
    return size;
  }

  protected void recalculateBounds() {
    // The oval is inset by half the thicker stroke so that a stroke centred on its edge stays
    // inside the view; for size 200, start is 5 and end is 195.
    float start = getRadius() * Math.max(STROKE_USED_WIDTH, STROKE_LEFT_WIDTH) / 2;
    float end = getSize() - getRadius() * Math.max(STROKE_USED_WIDTH, STROKE_LEFT_WIDTH) / 2;
    bounds.set(start, start, end, end);
  }

  protected RectF getBounds() {
    if (bounds == null)
      recalculateBounds();
    return bounds;
  }

  protected void resetStroke() {
    usedPaint.setStrokeWidth(getRadius() * STROKE_USED_WIDTH);
    leftPaint.setStrokeWidth(getRadius() * STROKE_LEFT_WIDTH);
  }

  private float getRadius() {
    // This is integer division, so size 201 gives a radius of 100.
    return getSize() / 2;
  }

  private PointF getRightBottomPoint() {
    float val = getSize() - getRadius() * Math.max(STROKE_USED_WIDTH, STROKE_LEFT_WIDTH);
    return new PointF(val, val);
  }

  private int getInnerRadius() {
    // For size 200: 100 × 0.9 = 90, so the inner diameter is 180.
    return (int) (getRadius() * (1 - Math.max(STROKE_USED_WIDTH, STROKE_LEFT_WIDTH)));
  }

  private int getInnerDiameter() {
    return getInnerRadius() * 2;
  }

  /**
   * Calculates the used part of the total amount, clamped to [0, 1].
   * If there is no total amount, the left amount is used as the total.
   * If the total is 0 or the left amount is not set, the left amount itself is returned, clamped
   * (0 when it is not set).
   */
  private float getUsedAmountInPercent() {
    double total = totalAmount != null ? totalAmount : leftAmount != null ? leftAmount : 0;
    if (total == 0 || leftAmount == null) {
      if (leftAmount == null) {
        return 0;
      } else {
        return Math.min(Math.max(leftAmount.floatValue(), 0), 1);
      }
    } else {
      // Example: a total of 100 with 25 left gives 0.75; a left amount above the total clamps to
      // 0.
      float usedPercent = (float) ((total - leftAmount) / total);
      return Math.min(Math.max(usedPercent, 0), 1);
    }
  }

  protected String getLeftAmount() {
    // Only a discount resource without a total shows the infinity text.
    if (totalAmount == null && !isAccumulator() && !isPrepaid()) {
      return INFINITY;
    } else {
      // Precision 0 rounds to a whole number in the default locale; 12.6 prints as "13".
      return String.format("%.00f", leftAmount);
    }
  }

  protected String getTotalAmount() {
    if (totalAmount == null) {
      if (isAccumulator()) {
        return FormatUtils.getStringResourceByName(getUnit(), getContext());
      } else if (isPrepaid()) {
        return getResources().getString(R.string.bal_prepaid);
      }else {
        return getResources().getString(R.string.bal_unlim);
      }
    } else {
      return getResources().getString(R.string.bal_from, totalAmount,
          FormatUtils.getStringResourceByName(getUnit(), getContext()));
    }
  }

  protected Rect getLineBounds(int line) {
    // Uses the raw height fraction, which equals LINE_SIZES[line].height().
    return new Rect(0, 0, (int) getLineWidth(line),
        (int) (getInnerRadius() * 2 * LINE_HEIGHT[line]));
  }

  protected float getLineWidth(int line) {
    return LINE_SIZES[line].width() * getInnerDiameter();
  }

  protected float getLineHeight(int line) {
    return LINE_SIZES[line].height() * getInnerDiameter();
  }

  public boolean isAccumulator() {
    return isAccumulator;
  }

  public void setAccumulator(boolean isAccumulator) {
    this.isAccumulator = isAccumulator;
  }

  public boolean isPrepaid() {
    return isPrepaid;
  }

  public void setPrepaid(boolean isPrepaid) {
    this.isPrepaid = isPrepaid;
  }

  protected float getLineCenterX() {
    return getSize() / 2;
  }

  protected float getLineCenterY(int line) {
    return LINE_SIZES[line].centerY() * getInnerDiameter() + (Math.max(STROKE_LEFT_WIDTH, STROKE_USED_WIDTH) + 1 - RADIUS_COEFFICIENT) * getRadius();
  }

  // Binary search for the text size that makes the text fill the line height
  protected void recalculateFontSize(int line) {
    // Narrows [1, height] by laying the text out at the midpoint size. Because the layout wraps at
    // the line width, long text grows taller and ends up with a smaller size. For a height of 39,
    // the first try is 20.
    String text = lines[line].getText();
    // Null text, as before any setResource, keeps the paint's previous size.
    if (text == null) return;
    TextPaint textPaint = lines[line].getPaint();
    int height = (int) getLineHeight(line);
    int width = (int) getLineWidth(line);
    float min = 1, max = height;
    do {
      float cur = min / 2 + max / 2;
      textPaint.setTextSize(cur);
      StaticLayout statictextLayout = new StaticLayout(text, textPaint,
          width, Layout.Alignment.ALIGN_CENTER, 1, 1, false);
      int textHeight = statictextLayout.getHeight();
      // Within one pixel counts as a fit, and that size is kept.
      if (Math.abs(textHeight - height) <= TOLERANCE) {
        min = cur;
        break;
      } else if (textHeight >= height) {
        max = cur - 1;
      } else {
        min = cur + 1;
      }
    } while (min < max);
    // After the search one pixel is subtracted; the infinity text is then enlarged by 1.7.
    min -= 1;
    if (text.equals(INFINITY))
      min *= INFINITY_INCREASE_FACTOR;
    textPaint.setTextSize(min);
  }

  public void recalculateFontSizes() {
    for (int i = getFirstLine(); i <= getLastLine(); i++) {
      recalculateFontSize(i);
    }
  }

  protected void drawTextLine(Canvas canvas, int line) {
    Line l = lines[line];
    StaticLayout staticTextLayout = new StaticLayout(l.getText(), l.getPaint(),
        (int) getLineWidth(line), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
    // save and restore keep the translate from shifting the lines drawn after this one.
    canvas.save();
    // Moves the origin to the top-left of a box of line width and laid-out height, centred on the
    // line's centre point.
    canvas.translate(getLineCenterX() - getLineWidth(line) / 2,
        getLineCenterY(line) - staticTextLayout.getHeight() / 2);
    staticTextLayout.draw(canvas);
    canvas.restore();
  }

  /**
   * Sweep angle of the arc, the full circle without the bottom hole
   */
  protected int getMaxAngle() {
    return (360 - BOTTOM_HOLE);
  }

  public void draw(Canvas canvas) {
    // A used fraction of 0.25 gives 75 degrees.
    float usedSweep = getMaxAngle() * getUsedAmountInPercent();
    RectF bounds = getBounds();
    // The full 300-degree arc is drawn with usedPaint; the main-colour arc then covers it from the
    // same start for 300 minus the used sweep, here 225, leaving the used part visible at the end.
    canvas.drawArc(bounds, convertDegrees(0), getMaxAngle(), false, usedPaint); // Gray arc
    canvas.drawArc(bounds, convertDegrees(0), getMaxAngle() - usedSweep, false, leftPaint); // Main color arc
    for (int i = getFirstLine(); i <= getLastLine(); i++) {
      drawTextLine(canvas, i);
    }
  }

  /**
   * Converts degrees counted clockwise from the left edge of the bottom hole to canvas degrees
   * (counted clockwise from the x axis)
   *
   * @param startFromTopClock - degrees from the left edge of the bottom hole, clockwise
   */
  protected float convertDegrees(float startFromTopClock) {
    // convertDegrees(0) = -240, which is 120 canvas degrees, 30 degrees left of straight down; a
    // 300-degree sweep ends at 60, leaving the gap centred at the bottom.
    return startFromTopClock - 270 + (BOTTOM_HOLE / 2);
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  protected String getTextForLine(int lineNum) {
    switch (lineNum) {
      case LINE_TITLE:
        return getName();
      case LINE_END_DATE:
        // With no end date the line is an empty string, so it still has text to fit and draw.
        return endDate != null ? getResources().getString(R.string.bal_next_date, FormatUtils.formatDate_dd_mm_yyyy(endDate)) : "";
      case LINE_LEFT_AMOUNT:
        return getLeftAmount();
      case LINE_TOTAL_AMOUNT:
        return getTotalAmount();
      default:
        throw new IllegalArgumentException("Nonexistent line with number " + lineNum);
    }
  }

  protected void updateLineTexts() {
    for (int i = getFirstLine(); i <= getLastLine(); i++) {
      // Must run before recalculateFontSizes, which fits sizes to these texts.
      lines[i].setText(getTextForLine(i));
    }
  }

  public void setTotalAmount(Double totalAmount) {
    this.totalAmount = totalAmount;
  }

  public int getMainColor() {
    return mainColor;
  }

  public void setMainColor(int mainColor) {
    // Takes a color resource id and stores the resolved color; only the main arc and the
    // left-amount line use it.
    this.mainColor = getContext().getResources().getColor(mainColor);
    this.leftPaint.setColor(this.mainColor);
    lines[LINE_LEFT_AMOUNT].setColor(this.mainColor);
  }

  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  private void setCommon(Resource resource) {
    setName(resource.getTitle());
    setUnit(resource.getUnit());
  }

  public void setResource(ResourceDiscount resource) {
    setCommon(resource);
    setAccumulator(false);
    setPrepaid(false);
    setEndDate(resource.getExpDate());
    setLeftAmount(resource.getUnUsed());
    // Discount: the ring shows unused out of value, and inactive resources are drawn light gray.
    setTotalAmount(resource.getValueAsDouble());
    setMainColor(resource.isActive() ? resource.getTrafficType().getColor() : R.color.light_gray);

    updateLineTexts();
    recalculateFontSizes();
  }

  public void setResource(ResourceAccumulator resource) {
    setCommon(resource);
    setAccumulator(true);
    setPrepaid(false);
    setEndDate(resource.getExpDate());
    // No total, so getUsedAmountInPercent divides the left amount by itself and gets 0, and the
    // arc is drawn fully in the main colour.
    setLeftAmount(resource.getValueAsDouble());
    setTotalAmount(null);
    setMainColor(resource.isActive() ? resource.getTrafficType().getColor() : R.color.light_gray);
    updateLineTexts();
    recalculateFontSizes();
  }

  public void setResource(ResourcePrepaid resource){
    setCommon(resource);
    setAccumulator(false);
    setPrepaid(true);
    setEndDate(null);
    setLeftAmount(resource.getValueAsDouble());
    setTotalAmount(null);
    setMainColor(resource.getTrafficType().getColor());
    updateLineTexts();
    recalculateFontSizes();
  }

  public void setResource(Resource resource) {
    if (resource instanceof ResourceDiscount) {
      setResource((ResourceDiscount) resource);
    } else if (resource instanceof ResourceAccumulator) {
      setResource((ResourceAccumulator) resource);
    } else if(resource instanceof ResourcePrepaid){
      setResource((ResourcePrepaid)resource);
    } else {
      // Null or any other resource type is rejected.
      throw new IllegalArgumentException("Unsupported resource: " + ((resource != null) ? resource.getClass().getSimpleName() : "null"));
    }
  }

  private Context getContext() {
    return context;
  }

  private Resources getResources() {
    return context.getResources();
  }

  /**
   * Pairs a line's text with its paint; the paint keeps its fitted size until the next refit.
   */
  private class Line {
    private String text;
    private TextPaint paint;

    public Line(TextPaint paint) {
      this.paint = paint;
    }

    public TextPaint getPaint() {
      return paint;
    }

    public void setColor(int color) {
      paint.setColor(color);
    }

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }
  }
}
