/*
 * Loads the catalogue through Repo when the activity is created and shows it as a Compose lazy
 * list. Each phone gets one row, with a 64 dp image from its img field beside a single text of
 * brand and name.
 */
package com.example.myapplication

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Opens on the catalogue: each phone's picture beside its brand and name. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The catalogue is loaded before setContent, so the composition only reads a list that is
        // already built.
        val db = Repo.load(this)
        setContent {
            MaterialTheme {
                LazyColumn {
                    items(db.phones) { p ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            NetImage(p.img, Modifier.size(64.dp))
                            // MainActivityTest expects exactly these texts, in catalogue order.
                            Text("${p.brand} ${p.name}")
                        }
                    }
                }
            }
        }
    }
}
