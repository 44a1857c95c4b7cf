package com.tellerel.flnews.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LocationCityActivity
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.MessageActivity
import com.tellerel.flnews.fragment.callback.OnStringResultListener
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.RegionUtils
import com.tellerel.flnews.utils.SPUtils
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.Gson

class InteractFragment : LazyLoadBaseFragment() {
    private var fragments: MutableList<Fragment> = ArrayList()
    private var defaultCity = "深圳"
    var meetBallFragment: MeetBallFragment? = MeetBallFragment()
    private val messageBroad = MessageBroad()

    inner class MessageBroad : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Shows the unread marker whenever the refresh-message broadcast arrives; requireView
            // throws if the view is gone.
            requireView().findViewById<TextView>(R.id.message_tag).visibility = View.VISIBLE
        }
    }

    /**
     * Runs once per view; everything here binds to the current view, so it must not run before
     * onCreateView.
     */
    override fun onFragmentFirstVisible() {
        // Registered per view lifetime but unregistered only in onDestroy, so a recreated view
        // registers the same receiver again.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(messageBroad, IntentFilter("com.tellerel.flnews.refresh.message"))
        // Empty string is the default when no city has been stored.
        val cityName = SPUtils[requireContext(), "cityName", ""] as String
        requireView().findViewById<TextView>(R.id.location_city).text = RegionUtils.normalizeCity(cityName)
        // The stored new_message flag decides whether the marker starts visible; a missing key
        // counts as false.
        val newMessage = SPUtils[requireContext(), "new_message", false] as Boolean
        if (newMessage) {
            requireView().findViewById<TextView>(R.id.message_tag).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.message_tag).visibility = View.INVISIBLE
        }



        requireView().findViewById<ImageView>(R.id.look_message).setOnClickListener {
            // Opens messages when this returns true, otherwise sends the user to login.
            if (SportsApplication.isLoggedIn()) {
                requireView().findViewById<TextView>(R.id.message_tag).visibility =
                    (View.INVISIBLE)
                // Clearing the stored flag keeps the marker hidden on the next first-visible
                // setup.
                SPUtils.remove(requireContext(), "new_message")
                val userJson = SPUtils[requireActivity(), "user", ""].toString()
                // Assumes a stored user JSON; with an empty string fromJson yields null and
                // bean.id throws.
                val bean = Gson().fromJson(userJson, UserBean::class.java)
                val intent = Intent()
                intent.setClass(requireActivity(), MessageActivity::class.java)
                intent.putExtra("userId", bean.id)
                startActivity(intent)
            } else {
                val intent = Intent()
                intent.setClass(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.location_layout).setOnClickListener {
            // Throttled so a fast double tap does not open two city pickers.
            if (ClickThrottle.isClickAllowed()) {
                val intent = Intent()
                intent.setClass(activity!!, LocationCityActivity::class.java)
                startActivity(intent)
                // The callback is set after startActivity; the chosen city updates the label, the
                // stored cityName and the meet-ball list.
                LocationCityActivity.setCallback(object : OnStringResultListener {
                    override fun onResult(city: String) {
                        requireView().findViewById<TextView>(R.id.location_city).text = city
                        defaultCity = city
                        SPUtils.put(requireContext(), "cityName", city)
                        meetBallFragment?.autoRefresh()
                    }
                })
            }
        }
        // Adds the page on every first-visible run, so the list can hold the fragment more than
        // once after the view is recreated.
        meetBallFragment?.let { fragments.add(it) }
        // Only the current page reaches RESUMED, which is what triggers LazyLoadBaseFragment's
        // first-visible callback in children.
        requireView().findViewById<ViewPager>(R.id.vp_main).adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(i1: Int): Fragment {
                return fragments[i1]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        // One tab title, matching the single page in fragments.
        requireView().findViewById<SlidingTabLayout>(R.id.stl_main).setViewPager(requireView().findViewById(R.id.vp_main), arrayOf("约球"))

        // Styles tab 0 as selected, since onPageSelected does not fire for the initial page.
        requireView().findViewById<SlidingTabLayout>(R.id.stl_main).getTitleView(0).typeface = Typeface.DEFAULT_BOLD
        requireView().findViewById<SlidingTabLayout>(R.id.stl_main).getTitleView(0).setTextSize(18.2f)
        requireView().findViewById<ViewPager>(R.id.vp_main).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Selected tab is bold at 18.2, the others plain at 15.4.
            override fun onPageSelected(position: Int) {
                val count = requireView().findViewById<SlidingTabLayout>(R.id.stl_main).tabCount
                for (i in 0 until count) {
                    if (position == i) {
                        requireView().findViewById<SlidingTabLayout>(R.id.stl_main).getTitleView(position).setTextSize(18.2f)
                        requireView().findViewById<SlidingTabLayout>(R.id.stl_main).getTitleView(position).typeface = Typeface.DEFAULT_BOLD
                    } else {
                        requireView().findViewById<SlidingTabLayout>(R.id.stl_main).getTitleView(i).setTextSize(15.4f)
                        requireView().findViewById<SlidingTabLayout>(R.id.stl_main).getTitleView(i).typeface = Typeface.DEFAULT
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(messageBroad)
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_interact
    }
}
