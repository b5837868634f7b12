/*
 * Hosts the schedule screen with the action bar hidden and a black status bar. It places
 * ScheduleFragment in the container and shows the current event's logo and the theme color in the
 * app bar.
 */
package com.gallerex.android.schedule

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import com.gallerex.android.api.model.events.EventTheme
import com.gallerex.android.util.load
import com.galberio.eventapp.R

class ScheduleActivity : AppCompatActivity() {
    private val scheduleViewModel by viewModels<ScheduleViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)

        supportActionBar?.hide()
        window.statusBarColor = Color.BLACK

        // This runs only on first creation, because after recreation the fragment manager restores
        // the fragment itself and replacing it again would rebuild it.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                replace<ScheduleFragment>(R.id.fragment_container)
            }
        }

        // Runs on each currentEvent change, and a null event or logo URL leaves the shown image
        // unchanged.
        scheduleViewModel.currentEvent.observe(this) { event ->
            val logoImageUrl = event?.getmLogoImageUrl() ?: return@observe
            findViewById<ImageView>(R.id.event_image).load(logoImageUrl)
        }

        findViewById<View>(R.id.appBarLayout)?.setBackgroundColor(EventTheme.navBarBackgroundColor)
    }

    companion object {
        private const val TAG = "ScheduleActivity"
    }
}
