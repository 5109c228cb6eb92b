/*
 * Shows a flat list of tasks, each with a title, a red-packet reward and an action button.
 * setTasks flattens the server's task groups into that list, and each button tap hands its row's
 * task to the listener given to setOnTaskClickListener.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.TaskInfoBean

/** The "my" tab's tasks: every task of every group, one row each with its action button. */
class TaskListAdapter(private val context: Context) : RecyclerView.Adapter<TaskListAdapter.TaskHolder>() {

    private val tasks = ArrayList<TaskInfoBean.TaskItemBean.TaskBaseBean>()
    private var listener: OnTaskClickListener? = null

    fun setOnTaskClickListener(l: OnTaskClickListener) {
        listener = l
    }

    /**
     * Replaces the rows rather than appending to them: it clears first, then adds each group's
     * tasks in group order. Groups of 2 and 3 tasks give 5 rows, and the group titles are not
     * kept.
     */
    fun setTasks(list: List<TaskInfoBean.TaskItemBean>) {
        tasks.clear()
        list.forEach { tasks.addAll(it.tasks) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskHolder =
        TaskHolder(LayoutInflater.from(context).inflate(R.layout.item_task, parent, false))

    /**
     * Any rewardStatus other than 0 or 1, such as 2, labels the button 已领取 (claimed).
     */
    override fun onBindViewHolder(holder: TaskHolder, position: Int) {
        val task = tasks[position]
        holder.title.text = task.title
        // A reward of 50 reads "+50红包".
        holder.reward.text = "+" + task.rewardCoin + "红包"
        // 0: not done yet, 1: done and the reward can be claimed
        holder.action.text = when (task.rewardStatus) {
            0 -> "去完成"
            1 -> "领取"
            else -> "已领取"
        }
        // The lambda captures the task bound to this row, so a tap reports that task; until a
        // listener is set, taps do nothing.
        holder.action.setOnClickListener { listener?.onTaskClick(task) }
    }

    override fun getItemCount(): Int = tasks.size

    class TaskHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_task_title)
        val reward: TextView = view.findViewById(R.id.tv_task_reward)
        val action: Button = view.findViewById(R.id.btn_task_action)
    }

    interface OnTaskClickListener {
        fun onTaskClick(bean: TaskInfoBean.TaskItemBean.TaskBaseBean)
    }
}
