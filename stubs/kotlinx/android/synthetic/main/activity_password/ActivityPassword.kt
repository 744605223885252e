// Stands in for the kotlin-android-extensions synthetic views of layout activity_password (kotlinx.android.synthetic.main.activity_password).
package kotlinx.android.synthetic.main.activity_password

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import com.jalrinor.hcilpsvpn.R

/**
 * There is no view cache, and a missing id throws here; the plugin caches views and gives null.
 */
val Activity.tbRegisterBar: Toolbar get() = findViewById<Toolbar>(R.id.tbRegisterBar)!!
val Activity.btUpdata: View get() = findViewById<View>(R.id.btUpdata)!!
val Activity.tilPasswordOld: TextInputLayout get() = findViewById<TextInputLayout>(R.id.tilPasswordOld)!!
val Activity.tilPasswordNew: TextInputLayout get() = findViewById<TextInputLayout>(R.id.tilPasswordNew)!!
val Activity.tilPasswordRe: TextInputLayout get() = findViewById<TextInputLayout>(R.id.tilPasswordRe)!!
val Activity.tiePasswordOld: EditText get() = findViewById<EditText>(R.id.tiePasswordOld)!!
val Activity.tiePasswordNew: EditText get() = findViewById<EditText>(R.id.tiePasswordNew)!!
val Activity.tiePasswordRe: EditText get() = findViewById<EditText>(R.id.tiePasswordRe)!!
