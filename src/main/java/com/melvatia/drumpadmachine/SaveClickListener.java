/*
 * Handles the name dialog's save button. It stores the typed name on the recorder. If mixing has
 * already reached the take length, the finished file is renamed now; otherwise a cancellable
 * saving dialog is shown and finishFile uses the name.
 */
package com.melvatia.drumpadmachine;

import android.content.DialogInterface;
import android.widget.EditText;

import com.music.dashicrt.R;

import java.io.File;

class SaveClickListener implements DialogInterface.OnClickListener {
  final WavRecorder recorder;
  final EditText nameInput;

  SaveClickListener(WavRecorder wavRecorder, EditText editText) {
    recorder = wavRecorder;
    nameInput = editText;
  }

  public void onClick(DialogInterface dialog, int which) {
    recorder.recordName = nameInput.getText().toString();
    // Equal only after the last block of a stopped take is written.
    if (recorder.samplesWritten == recorder.lengthSamples) {
      if (recorder.recordName.isEmpty())
        recorder.recordName = Long.toString(System.currentTimeMillis());
      File f = new File(recorder.folderPath + recorder.recordName + ".wav");
      // If the rename fails, the file keeps its current name.
      if (recorder.file.renameTo(f)) {
        recorder.file = f;
      }
    } else {
      final SavingDialogCallback callback = new SavingDialogCallback(this);
      recorder.savingDialog = AppUtils.showProgressDialog(recorder.activity, R.string.saving_record, true, callback);
      AppUtils.logEvent("showing_saving_record_dialog", "user_action");
    }
    AppUtils.logEvent("record_save", "user_action");
  }
}
