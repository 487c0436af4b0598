/*
 * Press-and-hold voice recording button with three states: normal, recording and cancel. On press,
 * if all three permissions are already granted, recording starts after 200 ms: the state switches
 * to recording, the listener is notified, and a full-screen dialog is shown. While the finger
 * moves, the state flips to cancel over the dialog's cancel text and back to recording elsewhere.
 * On release or gesture cancel, the listener gets stop or cancel according to the state, then
 * onFinish, and the dialog is dismissed and the state reset.
 */
package com.brivaren.spark.ui.widgets

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.blankj.utilcode.util.BarUtils
import com.brivaren.common.permission.OnPermissionCallback
import com.brivaren.common.permission.XXPermissions
import com.brivaren.common.util.ToastUtils
import com.brivaren.spark.R

/**
 * 长按说话.
 */
class RecordingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(
    context, attrs
) {
    /**
     * Holds STATE_NORMAL, STATE_RECORDING or STATE_CANCEL. Anything other than normal counts as
     * recording for isRecording.
     */
    private var mCurState = STATE_NORMAL

    private var mDialog: Dialog? = null
    private var tvCancel: TextView? = null
    private var imgCancel: ImageView? = null
    private var waveView: WaveView? = null

    private var onRecordingListener: OnRecordingListener? = null

    /**
     * Always returns true, so this view keeps receiving MOVE and UP events for the whole gesture.
     * The base button's own touch handling is not run.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                requestPermissions()
                if (XXPermissions.isGrantedPermission(
                        context,
                        *mPermissions
                    )
                ) {
                    // The delay lets a quick tap end first. An UP within 200 ms calls
                    // dismissRecordingDialog, whose reset removes this runnable, so recording
                    // never starts and only onFinish is sent.
                    postDelayed(startRecordRunnable, 200)
                } else {
                    requestPermissions()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Moves are ignored until recording has started.
                if (mCurState == STATE_NORMAL) return true
                if (isCancelRecorder(x, y)) {
                    changeSate(STATE_CANCEL)
                } else {
                    changeSate(STATE_RECORDING)
                }
            }

            MotionEvent.ACTION_UP -> {
                when (mCurState) {
                    STATE_RECORDING -> onRecordingListener?.onStopRecord()
                    STATE_CANCEL -> onRecordingListener?.onCancelRecord()
                    else -> {}
                }
                onRecordingListener?.onFinish()
                dismissRecordingDialog()
            }

            MotionEvent.ACTION_CANCEL -> {
                when (mCurState) {
                    STATE_RECORDING -> onRecordingListener?.onStopRecord()
                    STATE_CANCEL -> onRecordingListener?.onCancelRecord()
                    else -> {}
                }
                onRecordingListener?.onFinish()
                dismissRecordingDialog()
            }
        }
        return true
    }

    fun isRecording(): Boolean = mCurState != STATE_NORMAL

    /**
     * Changes the text only when the state actually changes, so repeated MOVE events in the same
     * region do nothing.
     */
    private fun changeSate(state: Int) {
        if (mCurState != state) {
            mCurState = state
            when (state) {
                STATE_NORMAL -> {
                    setText("长按 说话")
                }

                STATE_RECORDING -> {
                    setText("松开 结束")
                }

                STATE_CANCEL -> {
                    setText("松开 取消")
                }

            }
        }
    }

    private fun reset() {
        removeCallbacks(startRecordRunnable)
        changeSate(STATE_NORMAL)
    }

    /**
     * Runs on the main thread through postDelayed. The dialog is built here, so tvCancel and the
     * wave view are set only after this has run once.
     */
    private val startRecordRunnable: Runnable = Runnable {
        changeSate(STATE_RECORDING)
        onRecordingListener?.onStartRecord()
        showRecordingDialog()
    }

    private val mPermissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * A new full-screen dialog is built on each start, and dismissing it clears the wave view.
     */
    private fun showRecordingDialog() {
        mDialog = Dialog(context, R.style.BaseDialog)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_audio_record, null, false)
        tvCancel = dialogView.findViewById(R.id.tv_cancel)
        imgCancel = dialogView.findViewById<ImageView>(R.id.img_cancel)
        waveView = dialogView.findViewById(R.id.wave_view)

        mDialog?.setContentView(dialogView)
        mDialog?.setCanceledOnTouchOutside(false)
        mDialog?.setOnDismissListener { waveView?.clear() }
        val lp = mDialog?.window?.attributes
        lp?.x = 0
        lp?.y = 0
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        mDialog?.window?.attributes = lp
        mDialog?.show()
    }

    /**
     * Compares raw screen coordinates with the cancel text's position in its parent, shifted down
     * by the status bar height, with exclusive bounds. For example, x=100, y=300, width 200,
     * height 80 and a status bar of 60 give a cancel area of 100<x<300 and 360<y<440. It also
     * shows or hides the cancel image to match. It returns false while tvCancel is unset.
     */
    private fun isCancelRecorder(x: Int, y: Int): Boolean {
        tvCancel?.let { cancel ->
            val cancelX = cancel.x.toInt()
            val cancelY = cancel.y.toInt() + BarUtils.getStatusBarHeight()
            val width = cancel.width
            val height = cancel.height
            if (x > cancelX && x < cancelX + width && y < cancelY + height && y > cancelY) {
                imgCancel?.visibility = View.VISIBLE
                return true
            } else {
                imgCancel?.visibility = View.GONE
            }
        }

        return false
    }

    /**
     * Also called on release. It clears the state and any pending start, then drops the dialog so
     * that the next start builds a new one.
     */
    fun dismissRecordingDialog() {
        reset()
        if (mDialog?.isShowing == true) mDialog?.dismiss()
        mDialog = null
    }

    fun setOnRecordingListener(listener: OnRecordingListener) {
        onRecordingListener = listener
    }

    /**
     * Downsamples by taking every 60th sample, starting at index 0. For example, 130 samples add
     * indices 0, 60 and 120 to the wave view. Nothing is added while no dialog has been shown.
     */
    fun setData(data: ShortArray) {
        var i = 0
        while (i < data.size) {
            if (i % 60 == 0) {
                waveView?.addData(data[i].toInt())
            }
            i++
        }
    }

    interface OnRecordingListener {
        fun onStartRecord()
        fun onFinish()
        fun onCancelRecord()
        fun onStopRecord()
    }

    /**
     * Grant results are not acted on, so a press starts recording only if the permissions were
     * already granted when it began. Each denied permission shows its own toast.
     */
    private fun requestPermissions() {
        XXPermissions.with(context)
            .permission(*mPermissions)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    for (p: String in permissions) {
                        when (p) {
                            "android.permission.RECORD_AUDIO" -> ToastUtils.showToast("录音权限未授权，无法使用")
                            "android.permission.WRITE_EXTERNAL_STORAGE" -> ToastUtils.showToast("文件读写存储权限未授权，无法使用")
                            "android.permission.READ_EXTERNAL_STORAGE" -> ToastUtils.showToast("文件读写存储权限未授权，无法使用")
                        }
                    }
                }
            })
    }

    companion object {
        private const val STATE_NORMAL = 1
        private const val STATE_RECORDING = 2
        private const val STATE_CANCEL = 3

    }
}
