/*
 * Animates a strobe mode's pattern sequence on two image views, one per side, by hiding and
 * showing them or by fading individual layers of their LayerDrawables. updateFromMode stores the
 * mode and restarts a self-reposting runnable on a fresh Handler. Each run draws the next valid
 * pattern and posts itself again after that pattern's timeout. stop makes every layer opaque and
 * cancels pending runs. Both methods dereference the public image-view fields, so those fields
 * must be assigned first, and their drawables must be LayerDrawables with at least four layers.
 */
package com.dalvirel.senstrobe.ui;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvirel.senstrobe.datastructures.StrobeMode;
import com.dalvirel.senstrobe.datastructures.StrobePattern;
import com.dalvirel.senstrobe.enums.SegmentsCount;
import com.dalvirel.senstrobe.enums.StrobesState;

/**
 * A layout with animation of a mode patterns.
 */
public class ModeAnimationLayout extends RelativeLayout {
	/**
	 * Index of the pattern now drawn; -1 means none yet, because the runnable increments before it
	 * reads.
	 */
	int activePattern = -1;
	StrobeMode animatedMode;
	
	/**
	 * Created once and reused, so stop can cancel pending posts by passing this same instance to
	 * removeCallbacks.
	 */
	private Runnable runnable;
	/**
	 * Null while stopped; a new Handler() binds to the looper of the calling thread, so restarts
	 * must come from a thread that has one, such as the UI thread.
	 */
	private Handler handler;

	public ImageView imageViewStrobeAllOpen;
	public ImageView imageViewStrobeLeft;
	public ImageView imageViewStrobeRight;
	
	/**
	 * Constructor.
	 * @param context
	 * @param attrs
	 */
	public ModeAnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Sets the animation mode.
	 * @param mode
	 */
	public void updateFromMode(StrobeMode mode) {
		this.animatedMode = mode;
		
		reinitTimer();
	}

	private void reinitTimer() {
		if (this.runnable == null) {
			this.runnable = new Runnable() {
				@Override
				public void run() {
					// Stays 0 when the mode has no patterns or none is valid; the run then draws
					// nothing and does not repost, which ends the animation.
					int timeout = 0;

					// Scans each of the mode's pattern slots once, starting after the current one
					// and wrapping from the last back to 0. Invalid patterns are skipped, and the
					// first valid one is drawn before the loop exits.
					for (int i = 0; i < animatedMode.patterns.size(); i++) {
						activePattern++;
						if (activePattern >= animatedMode.patterns.size()) {
							activePattern = 0;
						}

						StrobePattern pattern = animatedMode.patterns.get(activePattern);
						if (!pattern.isValid()) {
							continue;
						}

						timeout = pattern.timeout;
						
						// Two segments per side use whole-view visibility rather than layer alpha.
						if (animatedMode.segmentsCount == SegmentsCount.two) {
							if (pattern.opaqueMask == StrobesState.allOpen) {
								imageViewStrobeLeft.setVisibility(INVISIBLE);
								imageViewStrobeRight.setVisibility(INVISIBLE);
							}
							else if (pattern.opaqueMask == StrobesState.closed2segm) {
								imageViewStrobeLeft.setVisibility(VISIBLE);
								imageViewStrobeRight.setVisibility(VISIBLE);
							}
							else if (pattern.opaqueMask == StrobesState.segm2closedLeft) {
								imageViewStrobeLeft.setVisibility(VISIBLE);
								imageViewStrobeRight.setVisibility(INVISIBLE);
							}
							else if (pattern.opaqueMask == StrobesState.segm2closedRight) {
								imageViewStrobeLeft.setVisibility(INVISIBLE);
								imageViewStrobeRight.setVisibility(VISIBLE);
							}
						}
						else if (animatedMode.segmentsCount == SegmentsCount.four) {
							// Four segments: each mask bit drives a pair of layers; for example, a
							// nonzero opaqueMask & segm4closedLeft1 makes left layers 0 and 1
							// opaque (0xff), and zero makes them transparent.
							LayerDrawable l = (LayerDrawable)imageViewStrobeLeft.getDrawable();	
							int c1 = pattern.opaqueMask & StrobesState.segm4closedLeft1;
							l.getDrawable(0).setAlpha(c1 == 0 ? 0 : 0xff);
							l.getDrawable(1).setAlpha(c1 == 0 ? 0 : 0xff);
							c1 = pattern.opaqueMask & StrobesState.segm4closedLeft2;
							l.getDrawable(2).setAlpha(c1 == 0 ? 0 : 0xff);
							l.getDrawable(3).setAlpha(c1 == 0 ? 0 : 0xff);
							
							l = (LayerDrawable)imageViewStrobeRight.getDrawable();
							c1 = pattern.opaqueMask & StrobesState.segm4closedRight1;
							l.getDrawable(0).setAlpha(c1 == 0 ? 0 : 0xff);
							l.getDrawable(1).setAlpha(c1 == 0 ? 0 : 0xff);
							c1 = pattern.opaqueMask & StrobesState.segm4closedRight2;
							l.getDrawable(2).setAlpha(c1 == 0 ? 0 : 0xff);
							l.getDrawable(3).setAlpha(c1 == 0 ? 0 : 0xff);
						}
						else {
							// Any other segment count is treated as eight: one mask bit per layer,
							// four layers on each side.
							LayerDrawable l = (LayerDrawable)imageViewStrobeLeft.getDrawable();
							int c1 = pattern.opaqueMask & StrobesState.segm8closedLeft1;
							l.getDrawable(0).setAlpha(c1 == 0 ? 0 : 0xff);
							c1 = pattern.opaqueMask & StrobesState.segm8closedLeft2;
							l.getDrawable(1).setAlpha(c1 == 0 ? 0 : 0xff);
							c1 = pattern.opaqueMask & StrobesState.segm8closedLeft3;
							l.getDrawable(2).setAlpha(c1 == 0 ? 0 : 0xff);
							c1 = pattern.opaqueMask & StrobesState.segm8closedLeft4;
							l.getDrawable(3).setAlpha(c1 == 0 ? 0 : 0xff);

							l = (LayerDrawable)imageViewStrobeRight.getDrawable();
							c1 = pattern.opaqueMask & StrobesState.segm8closedRight1;
							l.getDrawable(0).setAlpha(c1 == 0 ? 0 : 0xff);
							c1 = pattern.opaqueMask & StrobesState.segm8closedRight2;
							l.getDrawable(1).setAlpha(c1 == 0 ? 0 : 0xff);
							c1 = pattern.opaqueMask & StrobesState.segm8closedRight3;
							l.getDrawable(2).setAlpha(c1 == 0 ? 0 : 0xff);
							c1 = pattern.opaqueMask & StrobesState.segm8closedRight4;
							l.getDrawable(3).setAlpha(c1 == 0 ? 0 : 0xff);
						}
						// Only the first valid pattern found is drawn per run; the next one waits
						// for the next post.
						break;
					}
					// A timeout of zero or less ends the loop, and the current frame stays on
					// screen.
					if (timeout > 0) {
						handler.postDelayed(this, timeout);
					}
				}
			};
		}

		// The runnable steps before it draws, so the first frame is pattern 0.
		activePattern = -1;
		// Cancels any chain still pending on the old handler before a new one starts, so two
		// chains never alternate frames; it also resets all layers to opaque.
		stop();
		this.handler = new Handler();
		// A zero delay still defers the first frame to a later looper pass instead of drawing
		// synchronously.
		this.handler.postDelayed(this.runnable, 0);
	}
	
	/**
	 * Stops the animation.
	 */
	public void stop() {
		// Restores full alpha (0xff) on all four layers of each side, undoing any fading from
		// four- or eight-segment frames.
		LayerDrawable l = (LayerDrawable)imageViewStrobeLeft.getDrawable();	
		l.getDrawable(0).setAlpha(0xff);
		l.getDrawable(1).setAlpha(0xff);
		l.getDrawable(2).setAlpha(0xff);
		l.getDrawable(3).setAlpha(0xff);

		l = (LayerDrawable)imageViewStrobeRight.getDrawable();
		l.getDrawable(0).setAlpha(0xff);
		l.getDrawable(1).setAlpha(0xff);
		l.getDrawable(2).setAlpha(0xff);
		l.getDrawable(3).setAlpha(0xff);

		// The null check lets stop run before any animation has started or after an earlier stop.
		if (this.handler != null) {
			this.handler.removeCallbacks(this.runnable);
			this.handler = null;
		}
	}
}
