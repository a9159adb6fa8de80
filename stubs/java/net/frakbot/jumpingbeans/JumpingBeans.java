// Stands in for the jumpingbeans library (net.frakbot): three dots after a TextView's text that jump one after another.
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

public final class JumpingBeans {

    private static final String DOTS = "...";
    // one jump of every dot, then a pause
    private static final int LOOP_DURATION = 1300;
    // part of the loop a dot spends in the air
    private static final float JUMP_FRACTION = 0.35f;

    private final TextView textView;
    private final CharSequence text;
    private final JumpingBeanSpan[] spans;

    private JumpingBeans(TextView textView, CharSequence text, JumpingBeanSpan[] spans) {
        this.textView = textView;
        this.text = text;
        this.spans = spans;
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /**
     * Stops the dots and gives the TextView back its text without them.
     */
    public void stopJumping() {
        for (JumpingBeanSpan span : spans) {
            span.animator.cancel();
        }
        textView.setText(text);
    }

    public static class Builder {
        private final TextView textView;
        private boolean appendDots;

        Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            appendDots = true;
            return this;
        }

        public JumpingBeans build() {
            CharSequence text = textView.getText();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int start = builder.length();
            JumpingBeanSpan[] spans = new JumpingBeanSpan[appendDots ? DOTS.length() : 0];
            if (appendDots) {
                builder.append(DOTS);
            }
            for (int i = 0; i < spans.length; i++) {
                // each dot starts its jump a little after the one before it
                spans[i] = new JumpingBeanSpan(textView, (int) (LOOP_DURATION * JUMP_FRACTION / spans.length * i));
                builder.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(builder);
            return new JumpingBeans(textView, text, spans);
        }
    }

    private static class JumpingBeanSpan extends MetricAffectingSpan {
        private final ValueAnimator animator;
        // height of the dot over the baseline, 0 to 1 of half the ascent
        private float height;

        JumpingBeanSpan(final TextView textView, int delay) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(LOOP_DURATION);
            animator.setStartDelay(delay);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    height = fraction < JUMP_FRACTION
                            ? (float) Math.sin(Math.PI * fraction / JUMP_FRACTION) : 0f;
                    textView.invalidate();
                }
            });
            animator.start();
        }

        // the jump only moves the drawing, the line keeps its height
        @Override
        public void updateMeasureState(TextPaint tp) {
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += (int) (tp.ascent() / 2 * height);
        }
    }
}
