/*
 * Describes a view's spot in a RelativeLayout through a builder. The builder collects alignment
 * rules and top and right margins, and CustomViewHelper reads them.
 */
package com.library.starcor.ad.view;

import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Where CustomViewHelper puts a view in a RelativeLayout: alignment rules and margins.
 */
public class LayoutOption {
    final List<Integer> rules;
    final int topMargin;
    final int rightMargin;

    private LayoutOption(Builder builder) {
        // This is the builder's own list, not a copy, so rules added to the builder after build()
        // also appear in options already built.
        rules = builder.rules;
        topMargin = builder.topMargin;
        rightMargin = builder.rightMargin;
    }

    public static class Builder {
        private final List<Integer> rules = new ArrayList<>();
        /**
         * Margins are in pixels, as RelativeLayout.LayoutParams expects, and are 0 unless set.
         */
        private int topMargin;
        private int rightMargin;

        public Builder rightTop() {
            rules.add(RelativeLayout.ALIGN_PARENT_RIGHT);
            rules.add(RelativeLayout.ALIGN_PARENT_TOP);
            return this;
        }

        public Builder center() {
            rules.add(RelativeLayout.CENTER_IN_PARENT);
            return this;
        }

        public Builder topMargin(int margin) {
            topMargin = margin;
            return this;
        }

        public Builder rightMargin(int margin) {
            rightMargin = margin;
            return this;
        }

        public LayoutOption build() {
            return new LayoutOption(this);
        }
    }
}
