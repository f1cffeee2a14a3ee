/*
 * Keeps a geometric moving average by blending samples in log space, so every sample must be
 * positive. An average of -1 means no sample has arrived yet. revert undoes the last addSample
 * once, while totalBytes only accumulates until reset.
 */
package lt.telnolor.telcoqsdk.datausage;

class MovingAverage {
  public static final double SMOOTHING_FACTOR = 0.05;
  private final double alpha;
  private final int windowSize;
  private double average = -1;
  private double previousAverage = -1;
  private int count;
  private long totalBytes;

  public MovingAverage(double alpha) {
    this.alpha = alpha;
    // With factor 0.05 the window is ceil(1/0.05) = 20 samples, and a factor of 0 makes it
    // unbounded.
    this.windowSize = alpha == 0.0 ? Integer.MAX_VALUE : (int) Math.ceil(1.0 / alpha);
  }

  public MovingAverage revert() {
    // Only one step back is kept, because previousAverage is cleared afterwards. Nothing is undone
    // when no earlier average exists, as after the first sample.
    if (this.previousAverage != -1 && this.count > 0) {
      this.average = this.previousAverage;
      this.count--;
      this.previousAverage = -1.0;
    }
    return this;
  }

  // Weighted moving average computed in log space
  public void addSample(double sample) {
    this.previousAverage = this.average;

    double exponentialDecay = 1.0 - alpha;
    if (this.count > windowSize) {
      this.average = Math.exp(exponentialDecay * Math.log(average) + alpha * Math.log(sample));
    } else if (this.count > 0) {
      // This warm-up weighting covers the 2nd to 21st samples. With count 1, average 100 and
      // sample 400, the weight is 0.95*1/2 = 0.475, giving 100^0.475 * 400^0.525, which is about
      // 207.
      double newWeight = exponentialDecay * count / (count + 1.0);
      this.average =
          Math.exp(newWeight * Math.log(average) + (1.0 - newWeight) * Math.log(sample));
    } else {
      this.average = sample;
    }
    this.count++;
  }

  public void addSampleWithBytes(double sample, long bytes) {
    addSample(sample);
    this.totalBytes += bytes;
  }

  public double getAverage() {
    return this.average;
  }

  public int getCount() {
    return this.count;
  }

  public long getTotalBytes() {
    return totalBytes;
  }

  public void reset() {

    this.average = -1;
    this.previousAverage = -1;
    this.count = 0;
    this.totalBytes = 0;
  }
}
