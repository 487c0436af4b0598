/*
 * Shows the server's pre-warning records as a paged list, appending the next page when the user
 * loads more and showing an empty layout when there are none. Paging is offset-based: the current
 * list size is sent as the skip count. A successful return from the create screen clears the list
 * and reloads from offset zero. Pull-to-refresh is disabled; only load-more fetches data.
 */
package com.brivaren.spark.ui.activity.personal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brivaren.common.util.GsonUtil
import com.brivaren.common.util.ToastUtils
import com.brivaren.spark.R
import com.brivaren.spark.http.OkHttpManager
import com.brivaren.spark.http.request.RequestObject
import com.brivaren.spark.http.request.base.BaseListRequest
import com.brivaren.spark.pojo.PreWarningInfo
import com.brivaren.spark.pojo.result.PreWarningListResult
import com.brivaren.spark.ui.activity.base.BaseTitleActivity
import com.brivaren.spark.ui.adapter.PreWarningAdapter
import kotlinx.android.synthetic.main.activity_pre_warning.*

class PreWarningActivity : BaseTitleActivity() {
    // Used both as the requested page size and as the full-page threshold that keeps load-more
    // enabled.
    val PAGE_SIZE = 20
    private val mPreWarningList = ArrayList<PreWarningInfo>()

    private lateinit var mPreWarningAdapter: PreWarningAdapter

    companion object {
        @JvmStatic
        fun toActivity(context: Context) = context.startActivity(Intent(context, PreWarningActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("预警登记")
        initView()
        // The list is empty here, so this first request uses offset 0.
        requestPreWarnings(mPreWarningList.size, PAGE_SIZE)
    }

    private fun initView() {
        mPreWarningAdapter = PreWarningAdapter(mPreWarningList)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mPreWarningAdapter

        refreshLayout.setEnableRefresh(false)
        // The offset is the number of items already held, e.g. after 20 items the next request
        // skips 20.
        refreshLayout.setOnLoadmoreListener { requestPreWarnings(mPreWarningList.size, PAGE_SIZE) }

        btnAddWarning.setOnClickListener { PreWarningCreateActivity.toActivityForResult(this) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_add) PreWarningCreateActivity.toActivityForResult(this)
        return super.onOptionsItemSelected(item)
    }

    // pageNum is sent as skipCount, so it is an item offset, not a page index.
    private fun requestPreWarnings(pageNum: Int, pageCount: Int) {
        val listRequest = BaseListRequest()
        listRequest.skipCount = pageNum
        listRequest.maxResultCount = pageCount
        OkHttpManager.get().post("api/earlywarning/getlist", RequestObject(listRequest))
                .map { GsonUtil.json2Obj(it, PreWarningListResult::class.java) }
                .subscribe(
                        {
                            // Only an offset-0 response replaces the list; later pages append.
                            if (pageNum == 0) mPreWarningList.clear()
                            // A short page means no more data, e.g. 12 of 20 disables load-more;
                            // null items count as 0.
                            refreshLayout.setEnableLoadmore((it.items?.size ?: 0) >= PAGE_SIZE)
                            mPreWarningList.addAll(it.items ?: ArrayList())
                            mPreWarningAdapter.notifyDataSetChanged()
                            refreshListView()
                        },
                        {
                            ToastUtils.showToast(it.message)
                            // Failures still stop the load-more indicator and update the empty
                            // view.
                            refreshListView()
                        }
                )
    }

    private fun refreshListView() {
        refreshLayout.finishLoadmore()
        if (mPreWarningList.isEmpty()) {
            refreshLayout.visibility = View.GONE
            layoutEmpty.visibility = View.VISIBLE
        } else {
            refreshLayout.visibility = View.VISIBLE
            layoutEmpty.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 11 triggers a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            // Clearing first makes the size 0, so the reload below replaces the list from the
            // start.
            mPreWarningList.clear()
            mPreWarningAdapter.notifyDataSetChanged()
            requestPreWarnings(mPreWarningList.size, PAGE_SIZE)
        }
    }

    // Content layout supplied to the base title activity.
    override fun getRealContentView(): Int = R.layout.activity_pre_warning
}
