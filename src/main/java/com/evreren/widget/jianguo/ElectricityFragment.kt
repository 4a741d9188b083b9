/*
 * Shows five image slots for a widget style picked by a saved scheme number, and for the
 * user-defined scheme lets each slot be replaced through a file picker. In onActivityCreated the
 * views are looked up, ten pick buttons are wired, and getfangan then reads the scheme from shared
 * preferences. It either loads a fixed set of bundled drawables with the buttons hidden, or clears
 * Glide's cache and loads per-slot PNGs from the external cache directory with the buttons shown.
 * Each pick button writes the slot number into use_images and sets ISTOUMING on MainActivity2
 * before calling pickFile, in that order.
 */
package com.evreren.widget.jianguo

import android.app.Fragment
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File

class ElectricityFragment:Fragment() {
    /**
     * Host activity, assigned in onActivityCreated and null until then, so the click handlers and
     * fangan3glide depend on that call having run.
     */
    var main2:MainActivity2?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
         return inflater.inflate(R.layout.fragment_electricity, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity2.
        main2 = activity as MainActivity2
        // Views are found through the activity rather than the inflated fragment view, so these
        // ids resolve against the whole activity hierarchy, which already holds this fragment's
        // layout at this point.
        f1=activity.findViewById(R.id.fragmentelectricityTextView1)
        a1=activity.findViewById(R.id.fragmentelectricityImageView1)
        a2=activity.findViewById(R.id.fragmentelectricityImageView2)
        a3=activity.findViewById(R.id.fragmentelectricityImageView3)
        a4=activity.findViewById(R.id.fragmentelectricityImageView4)
        a5=activity.findViewById(R.id.fragmentelectricityImageView5)
        b1=activity.findViewById(R.id.fragmentelectricityButton1)
        //btn1
        b1!!.setOnClickListener {
            // Slot numbers 1 to 5 line up with a1 to a5 and with the files widget_1_1.png to
            // widget_1_5.png loaded in scheme 3.
            use_images=1
            // The b buttons pick with ISTOUMING = false and the tm buttons with true; otherwise
            // both rows behave the same for their slot.
            main2!!.ISTOUMING = false
            main2!!.pickFile()
        }
        b2=activity.findViewById(R.id.fragmentelectricityButton2)
        b2!!.setOnClickListener {
            use_images=2
            main2!!.ISTOUMING = false
            main2!!.pickFile()
        }
        b3=activity.findViewById(R.id.fragmentelectricityButton3)
        b3!!.setOnClickListener {
            use_images=3
            main2!!.ISTOUMING = false
            main2!!.pickFile()
        }
        b4=activity.findViewById(R.id.fragmentelectricityButton4)
        b4!!.setOnClickListener {
            use_images=4
            main2!!.ISTOUMING = false
            main2!!.pickFile()
        }
        b5=activity.findViewById(R.id.fragmentelectricityButton5)
        b5!!.setOnClickListener {
            use_images=5
            main2!!.ISTOUMING = false
            main2!!.pickFile()
        }
        //tm_button
        tm1=activity.findViewById(R.id.tm1)
        tm1!!.setOnClickListener {
            use_images=1
            main2!!.ISTOUMING = true
            main2!!.pickFile()
        }
        tm2=activity.findViewById(R.id.tm2)
        tm2!!.setOnClickListener {
            use_images=2
            main2!!.ISTOUMING = true
            main2!!.pickFile()
        }
        tm3=activity.findViewById(R.id.tm3)
        tm3!!.setOnClickListener {
            use_images=3
            main2!!.ISTOUMING = true
            main2!!.pickFile()
        }
        tm4=activity.findViewById(R.id.tm4)
        tm4!!.setOnClickListener {
            use_images=4
            main2!!.ISTOUMING = true
            main2!!.pickFile()
        }
        tm5=activity.findViewById(R.id.tm5)
        tm5!!.setOnClickListener {
            use_images=5
            main2!!.ISTOUMING = true
            main2!!.pickFile()
        }
        // Runs last because every scheme branch changes visibility of, or loads into, the views
        // bound above, and calling it earlier would hit the !! checks on null fields.
        getfangan()

    }

    //imageview and button
    fun hideAllButton()
    {
        // INVISIBLE keeps the buttons' layout space so the images do not shift, while the text
        // view is set GONE and gives up its space.
        b1!!.visibility= INVISIBLE
        b2!!.visibility= INVISIBLE
        b3!!.visibility= INVISIBLE
        b4!!.visibility= INVISIBLE
        b5!!.visibility= INVISIBLE

        tm1!!.visibility= INVISIBLE
        tm2!!.visibility= INVISIBLE
        tm3!!.visibility= INVISIBLE
        tm4!!.visibility= INVISIBLE
        tm5!!.visibility= INVISIBLE
        f1!!.visibility= GONE
    }
    fun showAllButton()
    {
        b1!!.visibility= VISIBLE
        b2!!.visibility= VISIBLE
        b3!!.visibility= VISIBLE
        b4!!.visibility= VISIBLE
        b5!!.visibility= VISIBLE

        tm1!!.visibility= VISIBLE
        tm2!!.visibility= VISIBLE
        tm3!!.visibility= VISIBLE
        tm4!!.visibility= VISIBLE
        tm5!!.visibility= VISIBLE
        f1!!.visibility= VISIBLE
    }
    /**
     * Loads resource ids into a1 to a5 by index, so a list shorter than five throws
     * IndexOutOfBoundsException and entries past the fifth are ignored. Each view gets a fade-out
     * started, the Glide request, then a fade-in started.
     */
    fun setAllImage(al:ArrayList<Int>)
    {
        alpha_animate_hide(a1)
        Glide.with(this).load(al[0]).dontAnimate()
                .into(a1!!)
        alpha_animate_visible(a1)
        alpha_animate_hide(a2)
        Glide.with(this).load(al[1]).dontAnimate()
                .into(a2!!)
        alpha_animate_visible(a2)
        alpha_animate_hide(a3)
        Glide.with(this).load(al[2]).dontAnimate()
                .into(a3!!)
        alpha_animate_visible(a3)
        alpha_animate_hide(a4)
        Glide.with(this).load(al[3]).dontAnimate()
                .into(a4!!)
        alpha_animate_visible(a4)
        alpha_animate_hide(a5)
        Glide.with(this).load(al[4]).dontAnimate()
                .into(a5!!)
        alpha_animate_visible(a5)
    }
    /**
     * Same five-slot load as the Int overload but taking URIs, with the same need for at least
     * five entries.
     */
    fun setAllImage(al:Array<Uri>)
    {
        alpha_animate_hide(a1)
        Glide.with(this).load(al[0]).dontAnimate()
                .into(a1!!)
        alpha_animate_visible(a1)
        alpha_animate_hide(a2)
        Glide.with(this).load(al[1]).dontAnimate()
                .into(a2!!)
        alpha_animate_visible(a2)
        alpha_animate_hide(a3)
        Glide.with(this).load(al[2]).dontAnimate()
                .into(a3!!)
        alpha_animate_visible(a3)
        alpha_animate_hide(a4)
        Glide.with(this).load(al[3]).dontAnimate()
                .into(a4!!)
        alpha_animate_visible(a4)
        alpha_animate_hide(a5)
        Glide.with(this).load(al[4]).dontAnimate()
                .into(a5!!)
        alpha_animate_visible(a5)
    }
    //imageview and button
    @JvmField var a1: ImageView?=null
    @JvmField var a2: ImageView?=null
    @JvmField var a3: ImageView?=null
    @JvmField var a4: ImageView?=null
    @JvmField var a5: ImageView?=null
    var b1:Button?=null
    var b2:Button?=null
    var b3:Button?=null
    var b4:Button?=null
    var b5:Button?=null
    var f1: TextView? =null
    /**
     * Slot number of the most recent pick button tapped, starting at 1; nothing in this class
     * reads it, and it is exposed as a plain field.
     */
    @JvmField var use_images=1

    var tm1:Button? = null
    var tm2:Button? = null
    var tm3:Button? = null
    var tm4:Button? = null
    var tm5:Button? = null

    @JvmField var fangan=1
    /**
     * The preference file and the key share one name, and a missing value falls back to scheme 1.
     */
    private fun getfangan() {
        val sharedPreferences: SharedPreferences =
                activity.getSharedPreferences("MainActivity2_ef_dianliang_save", Context.MODE_PRIVATE)
        val savedScheme = sharedPreferences.getInt("MainActivity2_ef_dianliang_save", 1)
        val al= ArrayList<Int>()
        // Example: a stored 2 hides the buttons and puts the five images2_ drawables into a1 to a5
        // in list order; any value other than 1, 2 or 3 leaves every view as it was.
        when (savedScheme) {
            1 -> {
                hideAllButton()
                // Added from images_5 down to images_1, so a1 shows images_5 and a5 shows
                // images_1.
                al.add(R.drawable.images_5)
                al.add(R.drawable.images_4)
                al.add(R.drawable.images_3)
                al.add(R.drawable.images_2)
                al.add(R.drawable.images_1)
                setAllImage(al)
            }
            2 -> {
                hideAllButton()
                al.add(R.drawable.images2_chun)
                al.add(R.drawable.images2_xia)
                al.add(R.drawable.images2_qiu)
                al.add(R.drawable.images2_dong)
                al.add(R.drawable.images2_5)
                setAllImage(al)
            }
            3 -> {
                // clear the Glide cache before loading the user's images
                GlideCacheUtil().clearImageAllCache(activity)
                // Only this scheme shows the pick buttons and the text view, since only here are
                // the slots filled from user files.
                showAllButton()
                fangan3glide("1",a1)
                fangan3glide("2",a2)
                fangan3glide("3",a3)
                fangan3glide("4",a4)
                fangan3glide("5",a5)
            }
            else->{}
        }
    }
    /**
     * Fades from fully opaque to transparent over 500 ms; the view's visibility property is left
     * unchanged, only its drawn alpha moves during the animation.
     */
    private fun alpha_animate_hide(view: View?) {
        val animation1 = AlphaAnimation(1f, 0f)
        animation1.duration = 500
        view!!.startAnimation(animation1)
    }

    private fun alpha_animate_visible(view: View?) {
        val animation1 = AlphaAnimation(0f, 1f)
        animation1.duration = 500
        view!!.startAnimation(animation1)
    }

    /**
     * Reads widget_1_<fileint>.png from the external cache directory, for example "3" gives
     * widget_1_3.png shown in a3. Memory and disk caches are both skipped so a file rewritten at
     * the same path is decoded again on every load instead of showing the earlier bitmap.
     */
    fun fangan3glide(fileint:String,aa:ImageView?){
        Glide.with(this)
                .load(main2!!.getUriImg(File(activity.externalCacheDir,"widget_1_${fileint}.png")))
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(aa!!)
    }

}
