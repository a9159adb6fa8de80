/*
 * Compound header item that inflates a layout with an icon, a count text and a tag name, then
 * fills the icon and name from XML attributes. The attribute-aware constructor reads them before
 * calling init, which applies them, so that order matters; setmCount later writes the count text.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.movebond.R;

public class StepTopViewStub extends LinearLayout {

    private int mImageID;
    private ImageView mImageView;
    private TextView mCountTextView;
    private TextView mTagNameTextView;
    private String mTagName;
    private String mCount;

    public String getmCount() {
        return mCount;
    }

    public void setmCount(String mCount) {
        // Works only after init has found the TextView, which every constructor does.
        mCountTextView.setText(mCount);
    }

    public StepTopViewStub(Context context) {
        super(context);
        // Without attributes, mImageID stays 0 and mTagName null when init applies them.
        init(context);
    }

    public StepTopViewStub(Context context, AttributeSet attrs) {
        // Delegates so the attributes are read before init.
        this(context, attrs, 0);
    }

    public StepTopViewStub(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array =  context.obtainStyledAttributes(attrs, R.styleable.StepTopViewStub, defStyleAttr, 0);
        // Positions 1 and 2 of the styleable array supply the icon, defaulting to ic_km, and the
        // tag name.
        mImageID = array.getResourceId(1,R.drawable.ic_km);
        mTagName = array.getString(2);
        array.recycle();
        init(context);
    }

    private void init(Context context)
    {
        // Inflates into this layout, so the findViewById lookups below find the inflated children.
        inflate(context, R.layout.widget_fitness_top_sub,this);

        mImageView = (ImageView) findViewById(R.id.stub_iv);
        mCountTextView = (TextView) findViewById(R.id.stub_count_tv);
        mTagNameTextView = (TextView) findViewById(R.id.stub_name_tv);

        mImageView.setImageResource(mImageID);
        mTagNameTextView.setText(mTagName);
    }

}
