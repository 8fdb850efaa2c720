/*
 * Shows the user's chat conversations in a pull-to-refresh list with a swipe-to-delete action.
 * onCreateView looks up the views, builds the adapter over the shared conversations list,
 * registers as an observer of four event sources and then fills the list. initViews must run first
 * because initVariables and loadData use the views it finds. Pulling, deleting and every observed
 * event all end in loadData, which rebuilds, sorts and redraws the list, and onDestroy removes the
 * same four observers.
 */
package com.syrarel.umooc.fragment.chat;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.mivatro.chatlib.business.LoginBusiness;
import com.mivatro.chatlib.event.ContactEvent;
import com.mivatro.chatlib.event.ConversationEvent;
import com.mivatro.chatlib.event.GroupEvent;
import com.mivatro.chatlib.event.MessageEvent;
import com.tencent.TIMConversation;
import com.syrarel.chat.adapters.ConversationsAdapter;
import com.syrarel.chat.model.Conversation;
import com.syrarel.chat.model.NomalConversation;
import com.syrarel.chat.model.message.GroupTipMessage;
import com.syrarel.chat.model.message.MessageFactory;
import com.syrarel.dongcai.BuildConfig;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.fragment.BaseFragment;
import com.syrarel.umooc.message.activity.MyMessageActivity;
import com.syrarel.umooc.message.listview.RTPullListViewMsglist;
import com.syrarel.umooc.util.DipPxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MessageFragment extends BaseFragment implements RTPullListViewMsglist.OnRefreshListener,
        Observer {

    private MyMessageActivity activity;
    /**
     * One list instance is shared with the adapter; loadData clears and refills it in place rather
     * than replacing it, so the adapter always reads the current rows.
     */
    private List<Conversation> conversations = new ArrayList<>();
    private RTPullListViewMsglist lv_message;
    private ConversationsAdapter conversationsAdapter;
    private View view;
    private View emptyDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat, container, false);
        initViews(savedInstanceState);
        initVariables();
        ContactEvent.contactEvent().addObserver(this);
        MessageEvent.getInstance().addObserver(this);
        LoginBusiness.getInstance().addObserver(this);
        GroupEvent.getInstance().addObserver(this);
        loadData();

        // This handler binds to the thread running onCreateView, and since dispatchMessage is
        // overridden, any message it gets only redraws the adapter.
        Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                if (conversationsAdapter != null) {
                    conversationsAdapter.notifyDataSetChanged();
                }
            }
        };
        // Schedules one extra redraw about 1000 ms after the first load; the message id 0 carries
        // no meaning for the handler above.
        handler.sendEmptyMessageDelayed(0, 1 * 1000);

        return view;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void initVariables() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(DipPxUtils.dip2px(getActivity(), 90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        lv_message.setMenuCreator(creator);
        lv_message
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                   int index) {
                        switch (index) {
                            case 0:
                                // delete
                                Conversation conversation = conversations.get(position);
                                ConversationEvent.getInstance().deleteConversation(
                                        conversation.type, conversation.getIdentify());
                                refresh();
                                break;
                        }
                        return false;
                    }
                });

        conversationsAdapter = new ConversationsAdapter(activity,
                conversations, R.layout.message_item);
        lv_message.setAdapter(conversationsAdapter);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void initViews(Bundle savedInstanceState) {
        activity = (MyMessageActivity) getActivity();
        emptyDataView = view.findViewById(R.id.null_msg);
        lv_message = (RTPullListViewMsglist) view.findViewById(R.id.lv_message);
        lv_message.setOnRefreshListener(this);
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row position is reduced by one to reach the conversation, which assumes the
                // pull list places one row before the data rows; the conversation is then marked
                // read and the adapter redrawn.
                conversations.get(position - 1).navToDetail(activity);
                conversations.get(position - 1).readAllMessage();
                conversationsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void loadData() {
        // Rebuilding from an empty list on every call means repeated events never duplicate rows,
        // and a null list from the store leaves it empty.
        conversations.clear();
        List<TIMConversation> list = ConversationEvent.getInstance()
                .getAllConversationList();
        com.syrarel.chat.model.message.Message message;
        NomalConversation nomalConversation;
        if (list != null) {
            for (TIMConversation conversation : list) {
                message = MessageFactory.getLastMessage(conversation);
                // Conversations with no last message, or whose last message is a group tip, are
                // skipped.
                if (message != null && !(message instanceof GroupTipMessage)) {
                    // Debug builds keep every sender; other builds hide conversations whose last
                    // sender id starts with the TSL# prefix.
                    if ((BuildConfig.DEBUG)
                            || (!message.getMessage().getSender().startsWith("TSL#"))) {
                        nomalConversation = new NomalConversation(conversation);
                        nomalConversation.setLastMessage(message);
                        conversations.add(nomalConversation);
                    }
                }
            }
        }
        // The placeholder is toggled after filtering, so a store holding only skipped
        // conversations still shows it.
        if (conversations.size() == 0) {
            emptyDataView.setVisibility(View.VISIBLE);
        } else {
            emptyDataView.setVisibility(View.GONE);
        }
        ConversationEvent.getInstance().sortConversation(conversations);
        conversationsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refresh() {
        loadData();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDestroy() {
        // Removes the four observers added in onCreateView, so the event singletons stop calling
        // loadData on a destroyed fragment.
        ContactEvent.contactEvent().deleteObserver(this);
        MessageEvent.getInstance().deleteObserver(this);
        LoginBusiness.getInstance().deleteObserver(this);
        GroupEvent.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // The reload runs synchronously, so the pull indicator is closed right after the list is
        // rebuilt.
        refresh();
        lv_message.onRefreshComplete();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Each of the four registered sources triggers the same full reload; other observables are
        // ignored and data is never read.
        if (observable instanceof ContactEvent) {
            loadData();
        } else if (observable instanceof MessageEvent) {
            loadData();
        } else if (observable instanceof LoginBusiness) {
            loadData();
        } else if (observable instanceof GroupEvent) {
            loadData();
        }

    }
}
