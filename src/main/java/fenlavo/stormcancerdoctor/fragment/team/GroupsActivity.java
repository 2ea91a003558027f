/*
 * Lists the user's chat groups, opens a group chat when a row is tapped, and creates new groups.
 * Creation needs a name typed first; then a contact picker runs for a result, and the chosen
 * member ids from it are used to create the group on a worker thread. After success or failure the
 * name field is cleared and the list is reloaded on the UI thread.
 */
package fenlavo.stormcancerdoctor.fragment.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.EaseConstant;

import java.util.ArrayList;
import java.util.List;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.util.BaseActivity;
import fenlavo.stormcancerdoctor.util.ToastUtils;

/**
 * 我的群组：列表、进入群聊、选择团队医生新建群组
 */
public class GroupsActivity extends BaseActivity {

    /**
     * Request code that matches the contact picker's result in onActivityResult.
     */
    private static final int REQUESTCODE_PICKCONTACTS = 0x11;
    /**
     * Positions match the adapter rows one to one, since refresh fills both from the same list in
     * order.
     */
    private List<EMGroup> groupList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText mEdtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        mEdtName = (EditText) findViewById(R.id.edt_name_groupsActivity);
        ListView listView = (ListView) findViewById(R.id.lv_groups_groupsActivity);
        // Rows show group names only; the ids stay in groupList.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GroupsActivity.this, ChatActivitys.class);
                intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
                // The row position indexes straight into groupList, which is why the two must stay
                // in step.
                intent.putExtra("userId", groupList.get(position).getGroupId());
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_back_groupsActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_new_groupsActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or all-space name stops here, before the picker is opened.
                if (TextUtils.isEmpty(mEdtName.getText().toString().trim())) {
                    ToastUtils.showShort(GroupsActivity.this, "请输入群组名称");
                    return;
                }
                startActivityForResult(new Intent(GroupsActivity.this, GroupPickContactsActivity.class), REQUESTCODE_PICKCONTACTS);
            }
        });
        // Loads the groups the client holds when the screen opens.
        refresh();
    }

    private void refresh() {
        // Replaces the list before rebuilding the rows, so list and adapter always come from the
        // same data.
        groupList = EMClient.getInstance().groupManager().getAllGroups();
        adapter.clear();
        for (EMGroup group : groupList) {
            adapter.add(group.getGroupName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a different result code and nothing is created.
        if (requestCode == REQUESTCODE_PICKCONTACTS && resultCode == RESULT_OK) {
            //用选中的医生新建群组
            final String[] members = data.getStringArrayExtra("newmembers");
            final String groupName = mEdtName.getText().toString().trim();
            // Group creation is a blocking network call, so it runs off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String msg = "创建群组成功";
                    try {
                        // The description is empty; any exception only changes the toast text.
                        EMClient.getInstance().groupManager().createGroup(groupName, "", members);
                    } catch (Exception e) {
                        msg = "创建群组失败";
                    }
                    // A final copy is needed because the inner runnable can only read final
                    // locals.
                    final String toast = msg;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(GroupsActivity.this, toast);
                            // Clearing and reloading run after both success and failure.
                            mEdtName.setText("");
                            refresh();
                        }
                    });
                }
            }).start();
        }
    }
}
