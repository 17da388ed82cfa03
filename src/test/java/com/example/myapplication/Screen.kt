package com.example.myapplication

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the activity that the manifest names as the launcher, with the launcher's intent. */
fun startApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    // This fails here if the manifest declares no launcher activity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    // setup() runs create, start and resume, so the Compose content exists on return.
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Runs the main looper, its clock keeping pace, until ok() holds or about ms have passed. */
fun waitFor(ms: Long = 10_000, ok: () -> Boolean = { false }) {
    // Compose's UI dispatcher outlives each test, and what it had posted when the last test ended
    // was dropped with that test's looper: a frame callback of its own runs what it still holds.
    val d = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
    // This reads a private Compose field by name, so renaming that field makes it fail here.
    val run = d.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(d)
    Choreographer.getInstance().postFrameCallback(run as Choreographer.FrameCallback)
    // Each step is 20 ms, so 5000 ms gives 250 steps, and ok() is checked before each step.
    repeat((ms / 20).toInt()) {
        if (ok()) return
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
        // The real sleep lets network and disk threads progress while the looper clock advances.
        Thread.sleep(20)
    }
}

/** The texts that an activity's Compose screen shows, in order. */
fun texts(a: Activity): List<String> {
    // Depth-first search for the first Compose root in the view tree.
    fun root(v: View): RootForTest? = v as? RootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
    // false reads unmerged nodes, so each Text is listed on its own.
    return root(a.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(false)
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
}
