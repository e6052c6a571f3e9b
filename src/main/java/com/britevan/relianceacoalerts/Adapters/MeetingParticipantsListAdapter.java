/*
 * Adapter for a checkbox list of possible meeting invitees. Each row's checked state lives in its
 * MeetingParticipants object as the string "true" or "false", not in the view. Each checkbox's tag
 * points at the participant currently shown, so the click listener set once at inflation writes to
 * the right object after the row is recycled. The Meeting is used only to warn when a checked user
 * matches its participants.
 */
package com.britevan.relianceacoalerts.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.britevan.relianceacoalerts.Models.Meeting;
import com.britevan.relianceacoalerts.Models.MeetingParticipants;
import com.britevan.relianceacoalerts.R;

import java.util.ArrayList;

public class MeetingParticipantsListAdapter extends BaseAdapter {

    private Activity activity;
    public ArrayList<MeetingParticipants> data = new ArrayList<MeetingParticipants>();
    /**
     * The default Meeting is replaced by the constructor argument.
     */
    private Meeting meeting = new Meeting();

    public MeetingParticipantsListAdapter(Activity a, ArrayList<MeetingParticipants> basicList, Meeting meeting) {
        activity = a;
        data = basicList;
        this.meeting = meeting;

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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.invite_list_item, null);

            holder.textDisplayName = (TextView) convertView.findViewById(R.id.text_user);
            holder.checkUser = (CheckBox) convertView.findViewById(R.id.check_invite);

            convertView.setTag(holder);
            // The listener is attached only when a row is inflated. It reads the participant from
            // the tag instead of capturing position, because a recycled row shows a different
            // participant.
            holder.checkUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    MeetingParticipants contact = (MeetingParticipants) cb.getTag();
                    // The warning fires only when the meeting's whole participants string exactly
                    // equals this display name and the box was just checked. The check is still
                    // recorded, so the model becomes "true" anyway.
                    if (meeting.getParticipants().contentEquals(contact.getDisplayName()) && cb.isChecked()){
                        Toast.makeText(activity, R.string.msg_this_user_already_invited, Toast.LENGTH_SHORT).show();
                    }
                    contact.setIsChecked(String.valueOf(cb.isChecked()));
                }
            });
        } else {
            // recycle view
            holder = (ViewHolder) convertView.getTag();
        }

        MeetingParticipants participant = data.get(position);

        holder.textDisplayName.setText(participant.getDisplayName());
        // parseBoolean yields true only for "true", ignoring case, so null or any other value
        // shows unchecked.
        holder.checkUser.setChecked(Boolean.parseBoolean(participant.getIsChecked()));
        // setChecked called from code does not fire the OnClickListener, so binding a row never
        // writes back to the model. The tag is then set to this row's participant.
        holder.checkUser.setTag(participant);
        return convertView;
    }

    /**
     * Like the constructor, this keeps the given list itself; the list view needs
     * notifyDataSetChanged to show it.
     */
    public void update(ArrayList<MeetingParticipants> meetingParticipantsList){
        data = meetingParticipantsList;
    }

    public static class ViewHolder {
        TextView textDisplayName;
        CheckBox checkUser;
    }
}
