/*
 * A ViewPager whose pages are its own child views. setViewAdapter inflates one banner per path in
 * GlobalVariables.adsPics and loads it with Glide. It then sets an adapter that hands back those
 * children, draws one indicator dot per page in the given layout and can start auto-advance.
 * Auto-advance is a Handler loop that is paused while the user drags, cancelled on detach and
 * rescheduled on attach.
 */
package ma.iam.xpi.wallet.lib.internal.ui.slideshow

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables

/**
 * Custom View Pager
 */
class XUISlideShow : ViewPager {

    var indexPage: Int = 0
    var stopSliding = false
    /**
     * 1000 * 8 = 8000 ms between auto-advance ticks.
     */
    private val DEFAULT_SCROLL_TIME = (1000 * 8).toLong()

    /**
     * This is a placeholder until showIndicator swaps in the caller's layout, which
     * setSelectedIndicator then reads.
     */
    private var linearLayout: LinearLayout = LinearLayout(context)

    private val slideHandler = Handler()
    /**
     * Stays null unless auto-slide was started, so attach and detach then leave the handler alone.
     */
    private var slideRunnable: Runnable? = null

    /**
     * Constructeurs
     */
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    private fun autoSlideViewPager() {
        val runnable: Runnable = object : Runnable {
            override fun run() {
                // Reposted before the check, so the loop keeps ticking every 8 seconds even while
                // sliding is paused; it stops only while the view is detached.
                slideHandler.postDelayed(this, DEFAULT_SCROLL_TIME)
                if (!stopSliding) {
                    // On the last page it jumps back to 0 without animation; with 3 pages, the
                    // order is 0, 1, 2, 0.
                    if (currentItem == childCount - 1)
                        currentItem = 0
                    else
                        setCurrentItem(currentItem + 1, true)
                }
            }
        }
        slideRunnable = runnable
        slideHandler.postDelayed(runnable, DEFAULT_SCROLL_TIME)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing first keeps a re-attach from running two copies of the loop.
        slideRunnable?.let {
            slideHandler.removeCallbacks(it)
            slideHandler.postDelayed(it, DEFAULT_SCROLL_TIME)
        }
    }

    override fun onDetachedFromWindow() {
        slideRunnable?.let { slideHandler.removeCallbacks(it) }
        super.onDetachedFromWindow()
    }

    /**
     * Sets the current indicator, based on the current position.
     */
    private fun setSelectedIndicator() {
        val count = childCount
        // Dot i stands for page i, since showIndicator added exactly one dot per child.
        for (index in 0 until count) {
            val imageView = linearLayout.getChildAt(index)
            imageView.isSelected = index == indexPage
        }
    }

    private fun showIndicator(linearLayout: LinearLayout) {
        this.linearLayout = linearLayout
        val res = context.resources
        val count = childCount
        for (index in 0 until count) {
            val image = View(context)
            // Dots are 8 dp square with 3 dp margins each side; at density 2.0 that is 16 px and 6
            // px.
            val size = (8 * res.displayMetrics.density).toInt()
            val layoutParams = LinearLayout.LayoutParams(size, size)
            layoutParams.leftMargin = (3 * res.displayMetrics.density).toInt()
            layoutParams.rightMargin = (3 * res.displayMetrics.density).toInt()

            image.layoutParams = layoutParams
            image.setBackgroundResource(R.drawable.bg_indicator)
            // The first dot starts selected, matching indexPage 0.
            image.isSelected = index == 0
            linearLayout.addView(image)
            linearLayout.setGravity(Gravity.CENTER)
        }
        addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageSelected(position: Int) {
                indexPage = position
                setSelectedIndicator()
            }

            override fun onPageScrollStateChanged(arg0: Int) {

            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

            }
        })
        setSelectedIndicator()
    }

    fun setViewAdapter(indicatorView: LinearLayout, autoSlide: Boolean = true) {
        for (imagePath in GlobalVariables.adsPics) {
            val inflater = LayoutInflater.from(context)
            // Not attached here, because addView below adds the banner as a page.
            val inflatedLayout = inflater.inflate(R.layout.customeview_banniere, this, false)
            val adsImageView = inflatedLayout.findViewById<ImageView>(R.id.adsImageView)

            val imageUrl = GlobalVariables.serverAddress + GlobalVariables.serverAdsImagepath + imagePath
            Glide.with(context)
                    .load(imageUrl)
                    .into(adsImageView)

            addView(inflatedLayout)

        }

        // The adapter is set after all banners are added, so getCount sees every page.
        super.setAdapter(WizardPagerAdapter())
        // Every page stays alive, which fits destroyItem leaving pages in place.
        offscreenPageLimit = childCount
        showIndicator(indicatorView)
        if (autoSlide) {
            autoSlideViewPager()
            // Dragging pauses the loop and lifting resumes it. Parents are kept from taking the
            // gesture, and returning false lets the pager still handle the swipe.
            setOnTouchListener { v, event ->
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> stopSliding = true
                    MotionEvent.ACTION_UP -> stopSliding = false
                }
                false
            }
        }
    }


    /**
     * Wizard adapter
     */
    inner class WizardPagerAdapter : PagerAdapter() {

        override fun getCount(): Int = this@XUISlideShow.childCount

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object` as View

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Pages are the pager's own children, so nothing is removed here
        }

        /**
         * Hands back the existing child at this position instead of building a new view.
         */
        override fun instantiateItem(collection: View, position: Int): Any = this@XUISlideShow.getChildAt(position)

    }
}
