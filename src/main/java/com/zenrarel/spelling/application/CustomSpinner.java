/*
 * A spinner that forwards every setSelection call to a separate listener, even when the position
 * does not change, which the ordinary selection listener skips. spinnerTouched is a public flag
 * that the owner sets from a touch listener, so its handler can tell user picks from programmatic
 * ones.
 */
package com.zenrarel.spelling.application;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends androidx.appcompat.widget.AppCompatSpinner {

    //to know if the user did touch event
    public Boolean spinnerTouched = false;

    AdapterView.OnItemSelectedListener listener;

    public CustomSpinner(@NonNull  Context context) {
        super(context);
    }

    public CustomSpinner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);

        // The listener receives a null parent, a null view and id 0, so handlers may use only the
        // position.
        if(listener != null)
            listener.onItemSelected(null, null, position, 0);
    }
}
