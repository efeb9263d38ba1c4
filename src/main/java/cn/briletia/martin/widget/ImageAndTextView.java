/*
 * Inflates a layout with an image and a text view into this LinearLayout and forwards an image
 * resource and a string to them.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.sdk.R;

/**
 * 包含一个ImageView和一个TextView
 *
 */
public class ImageAndTextView extends LinearLayout {

  private ImageView imageView;
  private TextView textView;

  public ImageAndTextView(Context context) {
    this(context, null);
  }

  public ImageAndTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Attaching to this view adds the inflated children directly, so the lookups below find them.
    LayoutInflater.from(context).inflate(R.layout.view_image_and_text, this, true);
    imageView = findViewById(R.id.image);
    textView = findViewById(R.id.text);
  }

  public void setImageResource(int resId) {
    imageView.setImageResource(resId);
  }

  public void setText(String text) {
    textView.setText(text);
  }
}
