/*
 * Plays a short prompt sound when started with a "type" extra of 0 or 1, first putting itself in
 * the foreground with a notification whose tap sends a broadcast to AudioStopReceiver.
 * onStartCommand reads the extras into fields, replaces the player, then picks a file in the
 * external cache dir if one exists, or else a bundled asset. play and playZIDINGYI share one flow:
 * save the music volume, optionally set it to tishiyindaxiao, start playback and schedule a Timer
 * for the clip's length. When the Timer fires, returnsound restores the saved volume and stopsound
 * does not, and both send the AUDIO_ACTION broadcast within this package.
 */
package com.evreren.widget.jianguo

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

/**
 * Action of the broadcast sent within the package when a prompt finishes, or when a cached file
 * fails to play.
 */
private const val AUDIO_ACTION = "com.evreren.widget.jianguo.AUDIO"
@RequiresApi(Build.VERSION_CODES.O)
class AudioService : Service(), returnsound, stopsound {
    /**
     * A new player is made on every start command; an earlier one is released first.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Music-stream volume read just before playback, so returnsound() can put it back once the
     * sound ends.
     */
    var current =0
    /**
     * Volume level given to STREAM_MUSIC while the prompt plays, read from the "daxiao" extra with
     * 0 when missing; it is applied only when tishiyinyinliangkaiguan is 1.
     */
    var tishiyindaxiao=0
    /**
     * A value of 1 sets the prompt volume and restores it afterwards through returnsound; any
     * other value, 0 by default, leaves the volume alone and ends through stopsound.
     */
    var tishiyinyinliangkaiguan=0
    /**
     * Sends the end-of-prompt broadcast without changing the volume; it runs on the Timer's thread
     * or after a cached file fails.
     */
    override fun stopsound() {
        val intent = Intent(AUDIO_ACTION)
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    /**
     * Puts back the volume saved in current before broadcasting; FLAG_SHOW_UI shows the system
     * volume panel as it changes.
     */
    override fun returnsound() {
        val mAudioManager =  getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current,
            AudioManager.FLAG_SHOW_UI)
        val intent = Intent(AUDIO_ACTION)
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A missing extra gives 0, so the type-0 sound is the default, while a null intent gives
        // null, which matches neither branch.
        val action = intent?.getIntExtra("type",0)
        // A sticky restart brings a null intent, which plays nothing.
        tishiyinyinliangkaiguan =intent?.getIntExtra("kaiguan",0) ?: 0
       tishiyindaxiao  = intent?.getIntExtra("daxiao",0) ?: 0
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()
        // Each branch calls createServiceMp3 before playing, so the service is in the foreground
        // first. A duandian.mp3 or chongdian.mp3 in the external cache dir takes priority over the
        // asset. For example, type 1 with no cached file plays ACTION_POWER_CONNECTED.mp3 from
        // assets.
        when (action) {
            0 ->
            {
                if (File(getExternalCacheDir(), "duandian.mp3").exists()) {
                    createServiceMp3("断电")
                    playZIDINGYI("duandian.mp3")
                }
                else {
                    createServiceMp3("断电")
                    play("ACTION_POWER_DISCONNECTED.mp3")
                }
            }
            1 -> {
                if (File(getExternalCacheDir(), "chongdian.mp3").exists()) {
                    createServiceMp3("充电")
                    playZIDINGYI("chongdian.mp3")
                }
                else
                    {
                        createServiceMp3("充电")
                        play("ACTION_POWER_CONNECTED.mp3")
                    }
                        }
        }
        // Returns the base Service result, so restart behaviour is the platform default.
        return super.onStartCommand(intent, flags, startId)
    }



    /**
     * Plays an asset through its file descriptor with offset and length, because an asset can sit
     * inside the package file rather than as a file of its own. An IOException is only printed,
     * and no end broadcast is sent.
     */
    private fun play(path: String) {
        try {
            val assetFileDescriptor = assets.openFd(path)
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
            }
            val mAudioManager =  getSystemService(Context.AUDIO_SERVICE) as AudioManager
             current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            if (tishiyinyinliangkaiguan==1) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tishiyindaxiao,
                    AudioManager.FLAG_SHOW_UI)
                    mediaPlayer!!.setDataSource(
                        assetFileDescriptor.fileDescriptor,
                        assetFileDescriptor.startOffset,
                        assetFileDescriptor.length
                    )
                    mediaPlayer!!.prepare()
                    mediaPlayer!!.start()
                    val task = object : TimerTask() {
                        override fun run() {
                            returnsound()

                        }
                    }
                    val timer = Timer()
                    // Fires once after the clip's length in milliseconds; for example, a 2500 ms
                    // clip triggers the callback 2.5 s after the start.
                    timer.schedule(task, mediaPlayer!!.duration.toLong())
                }else
                {
                    mediaPlayer!!.setDataSource(assetFileDescriptor.fileDescriptor,
                        assetFileDescriptor.startOffset,
                        assetFileDescriptor.length)
                    mediaPlayer!!.prepare()
                    mediaPlayer!!.start()
                    val task = object : TimerTask() {
                        override fun run() {
                            stopsound()
                        }
                    }
                    val timer = Timer()
                    timer.schedule(task, mediaPlayer!!.duration.toLong())
                }
            // Closed once the player has been set up from it.
            assetFileDescriptor.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    /**
     * Same flow as play, but loads the named file by path from the external cache dir, so a file
     * placed there replaces the bundled sound.
     */
    private fun playZIDINGYI(path: String) {
        try {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
            }
            val mAudioManager =  getSystemService(Context.AUDIO_SERVICE) as AudioManager
            current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            if (tishiyinyinliangkaiguan==1) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tishiyindaxiao,
                    AudioManager.FLAG_SHOW_UI)
                // The path joins the cache dir and the file name with a slash, giving for example
                // <cache dir>/duandian.mp3.
                mediaPlayer!!.setDataSource(getExternalCacheDir().toString() +"/" +path)
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
                val task = object : TimerTask() {
                    override fun run() {
                        returnsound()

                    }
                }
                val timer = Timer()
                timer.schedule(task, mediaPlayer!!.duration.toLong())
            }else
            {
                mediaPlayer!!.setDataSource(getExternalCacheDir().toString() +"/" +path)
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
                val task = object : TimerTask() {
                    override fun run() {
                        stopsound()
                    }
                }
                val timer = Timer()
                timer.schedule(task, mediaPlayer!!.duration.toLong())
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // The user's file did not play: put the volume back and end the prompt.
            if (tishiyinyinliangkaiguan==1) returnsound() else stopsound()
        }
    }
    /**
     * Creates the "my_service" channel, where a repeat call with the same id keeps one channel,
     * and moves the service to the foreground under notification id 1, so each call replaces the
     * same notification with a new title. A tap on it broadcasts to AudioStopReceiver.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createServiceMp3(title:String) {
        //NotificationManager 用于管理通知
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "my_service"
            val channelName = "前台Service通知"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, channelName, importance)
            manager.createNotificationChannel(channel)
        }
        //构建PendingIntent
        val stopService = Intent(this, AudioStopReceiver::class.java)

        val pi = PendingIntent.getBroadcast(this, 0, stopService,

            PendingIntent.FLAG_IMMUTABLE)
        //创建 Notification，并设置 ChannelId
        val notification = NotificationCompat.Builder(this, "my_service")
            .setContentTitle(title+"提示音")
            .setContentText("点击停止")
            .setSmallIcon(R.drawable.app_icon)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.app_icon))
            .setContentIntent(pi)
            .build()
        //启动前台 Service
        startForeground(1, notification)
    }
    /**
     * Removes the foreground notification before stopping and releasing any player.
     */
    override fun onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
        }
        super.onDestroy()
    }
}
