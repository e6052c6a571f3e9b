/*
 * Adapter that fills a chat contact list, giving each row a name, a status text, a status icon and
 * an unread-count badge. Each time getView runs, it queries the unread count from
 * RelianceACOApp.db using the user name and the lower-cased RelianceACOApp.hostName. It shares the
 * static ChatHomeActivity.lastChatUserName: the row for that user hides its badge and clears the
 * field. update only swaps the list reference, so rows change after notifyDataSetChanged or a
 * redraw.
 */
package com.britevan.relianceacoalerts.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.relianceacoalerts.Activities.ChatHomeActivity;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Models.ChatUser;
import com.britevan.relianceacoalerts.R;

import java.util.ArrayList;

public class ChatUsersListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The constructor and update assign the caller's list itself, so changes the caller makes to
     * that list show in the adapter.
     */
    public ArrayList<ChatUser> data = new ArrayList<ChatUser>();

    public ChatUsersListAdapter(Activity a, ArrayList<ChatUser> basicList) {
        activity = a;

        data = basicList;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated without a parent, and its child views are cached in a ViewHolder
        // stored as the row's tag, so recycled rows skip the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.chat_list_item, null);

            holder.textDisplayName = (TextView) convertView.findViewById(R.id.textName);
            holder.textStatus = (TextView) convertView.findViewById(R.id.textStatus);
            holder.textChatCount = (TextView) convertView.findViewById(R.id.text_count);
            holder.imageChatCount = (ImageView) convertView.findViewById(R.id.image_count);
            holder.imageBuddyStatus = (ImageView) convertView.findViewById(R.id.image_user_status);

            convertView.setTag(holder);
        } else {
            // recycle view
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textDisplayName.setText(data.get(position).getDisplayName());

        holder.textStatus.setText(data.get(position).getStatus());
        // Offline and Away are tested before Online because contains matches substrings: a status
        // such as "Online (Away)" gets the offline icon. Any status with none of the three words
        // also gets the offline icon.
        if (data.get(position).getStatus().contains("Offline") || data.get(position).getStatus().contains("Away")){
            holder.imageBuddyStatus.setImageResource(R.drawable.ic_offline_user);
        } else if (data.get(position).getStatus().contains("Online")){
            holder.imageBuddyStatus.setImageResource(R.drawable.ic_online_user);
        } else {
            holder.imageBuddyStatus.setImageResource(R.drawable.ic_offline_user);
        }

        // The database is queried on every getView call, including when a recycled row scrolls
        // back into view.
        int chatCount = RelianceACOApp.db.getChatUnreadCount(data.get(position).getUserName(), RelianceACOApp.hostName.toLowerCase());
        // The badge shows only for a user other than lastChatUserName with a count above 0. For
        // example, another user with 3 unread messages shows "3".
        if (!ChatHomeActivity.lastChatUserName.contentEquals(data.get(position).getUserName()) && chatCount > 0) {
            holder.imageChatCount.setVisibility(View.VISIBLE);
            holder.textChatCount.setVisibility(View.VISIBLE);
            holder.textChatCount.setText(String.valueOf(chatCount));
        }else {
            holder.imageChatCount.setVisibility(View.INVISIBLE);
            holder.textChatCount.setVisibility(View.INVISIBLE);
            // The name is cleared the first time that user's row is drawn, so a later redraw shows
            // the badge again if the stored count is still above 0.
            if (ChatHomeActivity.lastChatUserName.contentEquals(data.get(position).getUserName())) {
                ChatHomeActivity.lastChatUserName = "";
            }
        }

        // The count text is set even when the badge is hidden, so a hidden badge can hold 0 or the
        // suppressed count.
        holder.textChatCount.setText(String.valueOf(chatCount));
        return convertView;
    }

    public void update(ArrayList<ChatUser> chatUserArrayList){
        data = chatUserArrayList;
    }

    public static class ViewHolder {
        TextView textDisplayName;
        TextView textStatus;
        TextView textChatCount;
        ImageView imageChatCount;
        ImageView imageBuddyStatus;
    }
}
