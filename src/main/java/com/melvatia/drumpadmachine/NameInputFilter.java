/*
 * Limits a name field to letters, digits and space characters, and caps how much can be added
 * against what the field already holds.
 */
package com.melvatia.drumpadmachine;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

class NameInputFilter implements InputFilter {
  final WavRecorder recorder;

  NameInputFilter(WavRecorder wavRecorder) {
    recorder = wavRecorder;
  }

  public CharSequence filter(CharSequence source, int start, int end,
      Spanned dest, int dstart, int dend) {

    // names keep only letters, digits and spaces, at most 50 characters
    if (source instanceof SpannableStringBuilder) {
      SpannableStringBuilder sb = (SpannableStringBuilder) source;
      // Walking backwards means each delete leaves the indices still to visit unchanged.
      for (int i = end - 1; i >= start; i--) {
        char c = source.charAt(i);
        // A character survives only if its index is below 50 minus the field's length: with 48
        // characters already present, only indices 0 and 1 can stay.
        if ((Character.isLetterOrDigit(c) || Character.isSpaceChar(c))
            && i < 50 - dest.length())
          continue;
        sb.delete(i, i + 1);
      }
    } else {
      StringBuilder sb = new StringBuilder();
      // Keeps the allowed characters among the first min(end, 50 - field length) indices of
      // source.
      for (int i = 0; i < Math.min(end, 50 - dest.length()); i++) {
        char c = source.charAt(i);
        if (Character.isLetterOrDigit(c) || Character.isSpaceChar(c))
          sb.append(c);
      }
      source = sb.toString();
    }
    return source;
  }
}
