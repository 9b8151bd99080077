/*
 * Shows a bare page with 测试 centred in it; start opens it from the given activity with a plain
 * intent that carries no extras.
 */
package rex.ibaselibrary.test

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The test screen that Settings opens after six taps: a plain page.
 */
class TestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole content is one TextView built in code, so the screen needs no layout file.
        setContentView(TextView(this).apply {
            text = "测试"
            gravity = Gravity.CENTER
        })
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TestActivity::class.java))
        }
    }
}
