/*
 * Reads the phone's contacts once into the adapter, lets the user tick rows, and sends the ticked
 * numbers to one of two requests. Ticks are kept as numbers in mChosen rather than on rows, and
 * each row's checkbox is drawn from that set when it is bound. send joins the set into one comma
 * list and closes the screen only when the server answers ok, so a failure keeps the ticks for
 * another try.
 */
package rex.ibaselibrary.activity.contact

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import rex.ibaselibrary.R
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.http.calladapter.ICall

/**
 * The phone's contacts with a number, each with a tick. 加为常用车 sends the ticked numbers to
 * user/contact/upload (registered drivers become my contacts); 短信邀请 sends them to user/invite
 * (the unregistered ones get an SMS invite). Either closes the screen once the server has taken it.
 */
class ContactPersonActivity : AppCompatActivity() {
    /** A contact: name and number, the number as digits only. */
    class Person(val name: String, val phone: String)

    /**
     * Ticked numbers in the order ticked, which is the order they are sent in; numbers are unique,
     * so one entry stands for one row.
     */
    private val mChosen = LinkedHashSet<String>()
    private lateinit var mAdapter: BaseQuickAdapter<Person, BaseViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_person)
        findViewById<TextView>(R.id.ivLeft).setOnClickListener { finish() }
        /**
         * The list is read once here; new contacts show only when the screen opens again.
         */
        mAdapter = object : BaseQuickAdapter<Person, BaseViewHolder>(R.layout.item_contact_person, readContacts()) {
            override fun convert(helper: BaseViewHolder, item: Person) {
                helper.getView<TextView>(R.id.tvContactName).text = item.name
                helper.getView<TextView>(R.id.tvContactPhone).text = item.phone
                helper.getView<CheckBox>(R.id.cbChoose).isChecked = mChosen.contains(item.phone)
            }
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val phone = mAdapter.data[position].phone
            // remove returns false when the number was not ticked, so one tap toggles it.
            if (!mChosen.remove(phone)) mChosen.add(phone)
            // Rebinds just this row so its checkbox picks up the new state from mChosen.
            mAdapter.notifyItemChanged(position)
        }
        mAdapter.setEmptyView(layoutInflater.inflate(R.layout.empty_view, null).apply {
            findViewById<TextView>(R.id.tvTitle).setText(R.string.contact_empty)
            findViewById<TextView>(R.id.tvContent).text = ""
        })
        findViewById<RecyclerView>(R.id.rvContacts).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mAdapter
        }
        findViewById<TextView>(R.id.tvUpload).setOnClickListener {
            send { phones -> APIService.get().uploadContact(phones) }
        }
        findViewById<TextView>(R.id.tvInvite).setOnClickListener {
            send { phones -> APIService.get().invitePhoneUser(phones) }
        }
    }

    /**
     * call gets the numbers as one string, such as "13800000000,13900000000"; with none ticked it
     * toasts and sends nothing.
     */
    private fun send(call: (String) -> ICall<ApiResponse<Any>>) {
        if (mChosen.isEmpty()) {
            toast(getString(R.string.contact_choose_empty))
            return
        }
        call(mChosen.joinToString(","))
            .ok(Observer {
                toast(getString(R.string.do_ok))
                finish()
            })
            .fail(Observer { toast(it) })
            .error(Observer { toast(it) })
            .enqueue(this)
    }

    private fun toast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /** Every contact's numbers, "+86 138-0000-0000" read as "13800000000", each number once. */
    private fun readContacts(): MutableList<Person> {
        val people = ArrayList<Person>()
        val seen = HashSet<String>()
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        // Sorted by display name, so when two contacts share a number, the first by name keeps it.
        contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Column 1 is NUMBER, as in projection; a null number becomes empty and is skipped
                // below.
                var phone = (cursor.getString(1) ?: "").filter { it.isDigit() }
                // A 13-digit number starting with 86 loses that prefix: "+86 138-0000-0000" gives
                // the digits "8613800000000", then "13800000000".
                if (phone.length == 13 && phone.startsWith("86")) phone = phone.substring(2)
                // seen.add returns false for a number already kept; a contact without a name shows
                // its number instead.
                if (phone.isNotEmpty() && seen.add(phone)) people.add(Person(cursor.getString(0) ?: phone, phone))
            }
        }
        return people
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ContactPersonActivity::class.java))
        }
    }
}
