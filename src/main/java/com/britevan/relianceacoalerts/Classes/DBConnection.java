/*
 * Keeps the app's local SQLite data in three tables: patients, chat messages and users. Every
 * query method opens the database through the SQLiteOpenHelper getters, runs one query or a short
 * sequence of them, closes its cursor and leaves the connection open; closeDB is the only place
 * the connection is closed. Chat rows are read back through AESCrypt decryption in selectChats,
 * and deleteOlderChats trims each conversation to its newest LIMIT rows. Most readers map rows by
 * column position, so the column order in the CREATE statements is part of the read contract.
 */
package com.britevan.relianceacoalerts.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.britevan.relianceacoalerts.Models.ChatMessage;
import com.britevan.relianceacoalerts.Models.Patient;
import com.britevan.relianceacoalerts.Models.RacoUser;
import com.britevan.relianceacoalerts.Utils.AESCrypt;

import java.util.ArrayList;
import java.util.List;

public class DBConnection extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "RACOAlerts";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices whose database file has a
     * lower version; a fresh install goes through onCreate instead.
     */
    private final static int DATABASE_VERSION = 2;

    /**
     * Number of newest messages kept per conversation by deleteOlderChats; it is concatenated into
     * the SQL text as a literal rather than bound as an argument.
     */
    private final static int LIMIT = 100;

    private final static String PATIENT_TABLE_NAME = "Patient";
    /**
     * Declared INTEGER PRIMARY KEY, so SQLite assigns it as the rowid; no insert in this class
     * supplies it.
     */
    private final static String P_ID = "id";
    private final static String PATIENT_ID = "patient_id";
    private final static String CREATED_AT = "created_at";

    private final static String CHAT_TABLE_NAME = "ChatMessages";
    private final static String CHAT_ID = "id";
    private final static String CHAT_SENDER = "sender";
    private final static String CHAT_RECEIVER = "receiver";
    private final static String CHAT_MESSAGE = "message";
    private final static String CHAT_STATUS = "status";
    /**
     * Holds whatever ChatMessage.getDate returns and is read back as column index 5.
     */
    private final static String RECEIVED_ON = "created_on";


    private final static String USERS_TABLE_NAME = "RacoUsers";
    private final static String USER_ID = "id";
    private final static String USER_NAME = "userName";
    private final static String USER_DISPLAY_NAME = "displayName";
    private final static String USER_EMAIL_ID = "emailId";
    private final static String USER_PHONE_NO = "phoneNo";
    private final static String USER_GROUP_ID = "groupId";
    private final static String USER_STATUS = "status";
    /**
     * Only written by insertUser (as an empty string) and updateUserLastMessage, and only read by
     * getUserLastMessage; the user list readers do not load it.
     */
    private final static String USER_LAST_MSG = "last_msg";


    /**
     * No database file is opened here; the helper opens or creates it on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DBConnection(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is id, patient_id, created_at; selectAllPatients reads indexes 1 and 2 and
        // depends on that order.
        String CREATE_PATIENT_TABLE = "CREATE TABLE " + PATIENT_TABLE_NAME
                + "(" + P_ID + " INTEGER PRIMARY KEY,"
                + PATIENT_ID + " TEXT,"
                + CREATED_AT + " TEXT" + ")";
        db.execSQL(CREATE_PATIENT_TABLE);
        createChatTable(db);
        createUserTable(db);


    }


    private void createUserTable(SQLiteDatabase db){
        Log.d("RACO", "CREATE USER TABLE");
        // Column order is id, userName, displayName, emailId, phoneNo, groupId, status, last_msg;
        // the user readers map indexes 1 to 6 from this order.
        String CREATE_USER_TABLE = "CREATE TABLE " + USERS_TABLE_NAME
                + "(" + USER_ID + " INTEGER PRIMARY KEY,"
                + USER_NAME + " TEXT,"
                + USER_DISPLAY_NAME + " TEXT,"
                + USER_EMAIL_ID + " TEXT,"
                + USER_PHONE_NO + " TEXT,"
                + USER_GROUP_ID + " TEXT,"
                + USER_STATUS + " TEXT,"
                + USER_LAST_MSG + " TEXT" + ")";
        db.execSQL(CREATE_USER_TABLE);
    }


    private void createChatTable(SQLiteDatabase db){
        Log.d("RACO", "CREATE CHAT TABLE");
        // Column order is id, sender, receiver, message, status, created_on; selectChats and
        // selectAllChats read indexes 0 to 5 positionally.
        String CREATE_CHAT_TABLE = "CREATE TABLE " + CHAT_TABLE_NAME
                + "(" + CHAT_ID + " INTEGER PRIMARY KEY,"
                + CHAT_SENDER + " TEXT,"
                + CHAT_RECEIVER + " TEXT,"
                + CHAT_MESSAGE + " TEXT,"
                + CHAT_STATUS + " TEXT,"
                + RECEIVED_ON + " TEXT" + ")";
        db.execSQL(CREATE_CHAT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the chat and user tables are created here; the Patient table and its rows are left
        // as they are across the version change.
        createChatTable(db);
        createUserTable(db);
    }

    public void closeDB() {
        // If the database is not open yet, this call opens it only so it can be closed; any later
        // helper call reopens it.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public void insertPatient(Patient patient) {
        Log.d("RACO Alerts ", "Row Created");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PATIENT_ID, patient.patient_id);
        values.put(CREATED_AT, patient.created_at);

        // The returned row id, which is -1 on failure, is ignored, and nothing stops the same
        // patient_id being inserted twice; getPatientCount can be used to check first.
        db.insert(PATIENT_TABLE_NAME, null, values);
    }

    public void deletePatient(Patient patient) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with that patient_id, so duplicates are all removed together; result
        // is the number of rows deleted.
        int result = db.delete(PATIENT_TABLE_NAME, PATIENT_ID + " = ?", new String[]{String.valueOf(patient.patient_id)});
        Log.d("RACO Alerts ", "Row Deleted with result " + String.valueOf(result));
    }


    public List<Patient> selectAllPatients() {
        List<Patient> patientArrayList = new ArrayList<Patient>();
        String selectQuery = "SELECT  * FROM " + PATIENT_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst returns false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Patient patient = new Patient();
                // Index 0 is the generated id, which is not copied into Patient.
                patient.patient_id = cursor.getString(1);
                patient.created_at = cursor.getString(2);

                patientArrayList.add(patient);
            } while (cursor.moveToNext());
        }
        cursor.close();


        return patientArrayList;
    }

    public int getPatientCount(String patient_id) {
        // The count is the number of matching rows returned, not an SQL COUNT; 0 means absent, and
        // above 1 means duplicate rows.
        String countQuery = "select patient_id from " + PATIENT_TABLE_NAME + " where patient_id = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(patient_id)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * The message is stored exactly as getMessage returns it; selectChats later runs column 3
     * through AESCrypt.decrypt when reading it back.
     */
    public void insertChat(ChatMessage chat) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CHAT_SENDER, chat.getSender());
        values.put(CHAT_RECEIVER, chat.getReceiver());
        values.put(CHAT_MESSAGE, chat.getMessage());
        values.put(CHAT_STATUS, chat.getStatus());
        values.put(RECEIVED_ON, chat.getDate());


        db.insert(CHAT_TABLE_NAME, null, values);
        Log.d("RACO Alerts ", "CHAT Row Inserted. ");

    }

    public int getChatUnreadCount(String sender, String receiver) {
        // Counts one direction only: unread messages that sender sent to receiver, matched on the
        // literal status 'unread'.
        String countQuery = "Select id from " + CHAT_TABLE_NAME + " where sender = ? and receiver = ? and status = 'unread'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(sender), String.valueOf(receiver)});
        int count = cursor.getCount();
        cursor.close();
        return count;

    }

    /**
     * Same status test as the overload above, but across every conversation in the table.
     */
    public int getChatUnreadCount() {
        String countQuery = "Select id from " + CHAT_TABLE_NAME + " where status = 'unread'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;

    }



    /**
     * Trims one conversation, in both directions, to its newest LIMIT rows by id. For example, a
     * pair with 130 rows at ids 1..130 has ids 31..130 as its newest 100, the minimum is 31, and
     * the rows with ids 1..30 are deleted, leaving exactly 100. The pair filter is repeated in
     * each query, so interleaved rows of other conversations below that id stay untouched.
     */
    public void deleteOlderChats(String sender, String receiver) {
        String minChatId = "-1";
        int result;

        // Both directions of the conversation between sender and receiver
        String[] chatArgs = new String[]{String.valueOf(sender), String.valueOf(receiver),
                String.valueOf(receiver), String.valueOf(sender)};

        String countQuery = "Select * from " + CHAT_TABLE_NAME + " where " +
                "(sender = ? and receiver = ?) or (sender = ? and receiver = ?) order by " +
                CHAT_ID + " desc";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, chatArgs);
        // Nothing is deleted when the conversation has exactly LIMIT rows or fewer.
        if (cursor.getCount() > LIMIT) {
            String getMinIDQuery = "Select min(id) from ( select id from " + CHAT_TABLE_NAME + " where " +
                    "(sender = ? and receiver = ?) or (sender = ? and receiver = ?) order by " +
                    CHAT_ID + " desc limit " + LIMIT + ") as T";

            // The first cursor is closed before the variable is reused, because otherwise it could
            // no longer be reached to close.
            cursor.close();
            cursor = db.rawQuery(getMinIDQuery, chatArgs);
            if (cursor.moveToFirst()) {
                // minChatId is concatenated into the next query; the count check above guarantees
                // the subquery has rows, so the "-1" default is not reached through this path.
                minChatId = cursor.getString(0);
            }
            cursor.close();

            countQuery = "Select * from " + CHAT_TABLE_NAME + " where (" +
                    "(sender = ? and receiver = ?) or (sender = ? and receiver = ?)) and id < " + minChatId;

            // Selects the rows of this pair older than the kept window; column 0 of each row is
            // its id, which the loop uses to delete it.
            cursor = db.rawQuery(countQuery, chatArgs);
            if (cursor.moveToFirst()) {
                do {
                    // Each old row is deleted on its own by id while iterating the cursor, so the
                    // number of delete calls equals the number of rows outside the window.
                    result = db.delete(CHAT_TABLE_NAME, CHAT_ID + " = ?", new String[]{cursor.getString(0)});
                    Log.d("RACO Alerts ", "CHAT Row Deleted. " + String.valueOf(result));
                } while (cursor.moveToNext());

            }
        }
        // Closes whichever cursor is current: the first count cursor when no trimming happened, or
        // the deletion cursor after trimming.
        cursor.close();


    }

    /**
     * Marks as read only the messages sent from sender to receiver that are still 'unread', which
     * is the same set that getChatUnreadCount(sender, receiver) counts.
     */
    public void updateChat(String sender, String receiver) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put(CHAT_STATUS, "read");

        int result = db.update(CHAT_TABLE_NAME, args, CHAT_SENDER + " = ? AND " + CHAT_RECEIVER + " = ? AND " + CHAT_STATUS+" = 'unread'",
                new String[]{sender, receiver});

        Log.d("RACO Alerts ", "Chat Row Updated. " + String.valueOf(result));
    }

    public ArrayList<ChatMessage> selectChats(String sender, String receiver) {
        // If construction throws, mCrypt stays null; the decrypt call below then throws inside its
        // own try, that exception is caught, and each message is left unset while the other fields
        // are still filled.
        AESCrypt mCrypt = null;
        try {
            mCrypt = new AESCrypt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
        // Matches both directions of the conversation; there is no ORDER BY clause, so the list
        // keeps whatever order SQLite returns the rows in.
        String selectQuery = "select * from " + CHAT_TABLE_NAME
                + " where (sender = ? and receiver = ?) or (sender = ? and receiver = ?)";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sender), String.valueOf(receiver),
                String.valueOf(receiver), String.valueOf(sender)});

        if (cursor.moveToFirst()) {
            do {
                ChatMessage chat = new ChatMessage();
                // The id is read as a string and parsed, so each stored row must have an id, which
                // the INTEGER PRIMARY KEY ensures.
                chat.setId(Long.parseLong(cursor.getString(0)));
                chat.setSender(cursor.getString(1));
                chat.setReceiver(cursor.getString(2));
                try {
                    chat.setMessage(mCrypt.decrypt(cursor.getString(3)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chat.setStatus(cursor.getString(4));
                chat.setDate(cursor.getString(5));
                // The stored display_name preference is lower-cased and compared exactly with the
                // sender column, so isMe is true only when the stored sender is already in that
                // lowercase form; an empty preference matches only an empty sender.
                if (RelianceACOApp.mPref.getString("display_name", "").toLowerCase().
                        contentEquals(cursor.getString(1))) {
                    chat.setMe(true);
                } else {
                    chat.setMe(false);
                }

                chatMessageList.add(chat);

            } while (cursor.moveToNext());
        }
        cursor.close();


        return chatMessageList;

    }

    /**
     * Builds a ChatMessage per row only to log it and returns nothing; the message column is
     * logged undecrypted, and the message text itself is not part of the log line.
     */
    public void selectAllChats() {
        String selectQuery = "select * from " + CHAT_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ChatMessage chat = new ChatMessage();
                chat.setMe(false);
                chat.setId(Long.parseLong(cursor.getString(0)));
                chat.setSender(cursor.getString(1));
                chat.setReceiver(cursor.getString(2));
                chat.setMessage(cursor.getString(3));
                chat.setStatus(cursor.getString(4));
                chat.setDate(cursor.getString(5));

                Log.d("RACO Alerts ", " CHAT " + "sender " + chat.getSender() + " receiver " + chat.getReceiver()+
                " status " +chat.getStatus() + chat.getDate() );

            } while (cursor.moveToNext());
        }
        cursor.close();

    }

    public void insertUser(RacoUser racoUser) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_NAME, racoUser.getUserName());
        values.put(USER_DISPLAY_NAME, racoUser.getDisplayName());
        values.put(USER_EMAIL_ID, racoUser.getEmailId());
        values.put(USER_PHONE_NO, racoUser.getPhoneNo());
        values.put(USER_GROUP_ID, racoUser.getGroupId());
        values.put(USER_STATUS, racoUser.getStatus());
        // Starting last_msg as an empty string makes getUserLastMessage return "" rather than null
        // for a user whose last message was never set.
        values.put(USER_LAST_MSG,"");
        db.insert(USERS_TABLE_NAME, null, values);
        Log.d("RACO Alerts ", "RacoUsers Row Inserted. ");
    }

    /**
     * insertUser does not check for an existing userName, so calling this first is how a duplicate
     * row is avoided.
     */
    public boolean isUserExist(String userName) {
        String countQuery = "Select id from " + USERS_TABLE_NAME + " where " + USER_NAME + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(userName)});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    public int getUsersCount() {
        String countQuery = "Select id from " + USERS_TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;

    }

    public void deleteUser(String user) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(USERS_TABLE_NAME, USER_NAME + " = ?", new String[]{user});

        Log.d("RACO Alerts ", "RacoUsers Row Deleted. " + String.valueOf(result));

    }


    public ArrayList<RacoUser> selectAllUsers() {

        ArrayList<RacoUser> racoUserArrayList = new ArrayList<RacoUser>();
        // Sorted by display name; the generated id and last_msg are not copied into RacoUser.
        String selectQuery = "select * from " + USERS_TABLE_NAME + " order by " + USER_DISPLAY_NAME + " ASC";


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                RacoUser racoUser = new RacoUser();
                racoUser.setUserName(cursor.getString(1));
                racoUser.setDisplayName(cursor.getString(2));
                racoUser.setEmailId(cursor.getString(3));
                racoUser.setPhoneNo(cursor.getString(4));
                racoUser.setGroupId(cursor.getString(5));
                racoUser.setStatus(cursor.getString(6));

                racoUserArrayList.add(racoUser);

            } while (cursor.moveToNext());
        }
        cursor.close();


        return racoUserArrayList;
    }

    public ArrayList<RacoUser> selectUsers(String searchString) {

        ArrayList<RacoUser> racoUserArrayList = new ArrayList<RacoUser>();
        String selectQuery;
        String[] selectArgs = null;
        // An empty search returns every user; a null searchString would throw on contentEquals.
        if (searchString.contentEquals("")) {
            selectQuery = "select * from " + USERS_TABLE_NAME + " order by " + USER_DISPLAY_NAME + " ASC";
        } else {
            // The search term is bound as a parameter and wrapped in % wildcards in SQL, so "an"
            // matches "Dan" and, with SQLite's default ASCII case-insensitive LIKE, "ANNA". A % or
            // _ typed by the user also acts as a wildcard.
            selectQuery = "select * from " + USERS_TABLE_NAME + " where " + USER_DISPLAY_NAME + " like '%' || ? || '%'"
                    + " order by " + USER_DISPLAY_NAME + " ASC";
            selectArgs = new String[]{searchString};

        }


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectArgs);

        if (cursor.moveToFirst()) {
            do {
                RacoUser racoUser = new RacoUser();
                racoUser.setUserName(cursor.getString(1));
                racoUser.setDisplayName(cursor.getString(2));
                racoUser.setEmailId(cursor.getString(3));
                racoUser.setPhoneNo(cursor.getString(4));
                racoUser.setGroupId(cursor.getString(5));
                racoUser.setStatus(cursor.getString(6));

                racoUserArrayList.add(racoUser);

            } while (cursor.moveToNext());
        }
        cursor.close();


        return racoUserArrayList;
    }


    /**
     * Same filtering as selectUsers(String), but paged 10 rows at a time; start is a row offset,
     * so start 20 returns the 21st to 30th matches. An offset past the end returns an empty list.
     */
    public ArrayList<RacoUser> selectUsers(int start, String searchString) {

        ArrayList<RacoUser> racoUserArrayList = new ArrayList<RacoUser>();
        String selectQuery;
        String[] selectArgs = null;
        if (searchString.contentEquals("")) {
            // start is concatenated into the SQL text; being an int, it can only add a number to
            // the query.
            selectQuery = "select * from " + USERS_TABLE_NAME + " order by " + USER_DISPLAY_NAME + " ASC LIMIT 10 OFFSET " + start;
        } else {
            selectQuery = "select * from " + USERS_TABLE_NAME + " where " + USER_DISPLAY_NAME + " like '%' || ? || '%'"
                    + " order by " + USER_DISPLAY_NAME + " ASC LIMIT 10 OFFSET " + start;
            selectArgs = new String[]{searchString};

        }


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectArgs);

        if (cursor.moveToFirst()) {
            do {
                RacoUser racoUser = new RacoUser();
                racoUser.setUserName(cursor.getString(1));
                racoUser.setDisplayName(cursor.getString(2));
                racoUser.setEmailId(cursor.getString(3));
                racoUser.setPhoneNo(cursor.getString(4));
                racoUser.setGroupId(cursor.getString(5));
                racoUser.setStatus(cursor.getString(6));

                racoUserArrayList.add(racoUser);

            } while (cursor.moveToNext());
        }
        cursor.close();


        return racoUserArrayList;
    }


    /**
     * Sets the status column for every row with that userName; result is the number of rows
     * changed, which is 0 when the user is absent.
     */
    public void updateUser(String userName, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put(USER_STATUS, status);

        int result = db.update(USERS_TABLE_NAME, args, USER_NAME + " = ?", new String[]{userName});

        Log.d("RACO Alerts ", "RacoUsers Last Message Updated. " + String.valueOf(result));
    }

    /**
     * Returns "" when no row matches; if several rows share the userName, the first one returned
     * wins.
     */
    public String getUserStatus(String user){
        String selectQuery = "Select " + USER_STATUS + " from " + USERS_TABLE_NAME + " where " + USER_NAME + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        String status = "";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user)});
        if (cursor.moveToFirst()) {
            status = cursor.getString(0);
        }
        cursor.close();

        return status;
    }

    /**
     * Overwrites last_msg for every row with that userName; 0 rows are changed when the user does
     * not exist.
     */
    public void updateUserLastMessage(String userName, String lastMsg) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put(USER_LAST_MSG, lastMsg);

        int result = db.update(USERS_TABLE_NAME, args, USER_NAME + " = ?", new String[]{userName});

        Log.d("RACO Alerts ", "RacoUsers Row Updated. " + String.valueOf(result));
    }

    /**
     * Returns "" when the user is absent, and the stored value otherwise, which insertUser starts
     * as "".
     */
    public String getUserLastMessage(String user){
        String selectQuery = "Select " + USER_LAST_MSG + " from " + USERS_TABLE_NAME + " where " + USER_NAME + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        String lastMessage = "";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user)});
        if (cursor.moveToFirst()) {
            lastMessage = cursor.getString(0);
            Log.d("RACO Alerts ", lastMessage);
        }
        cursor.close();

        return lastMessage;
    }
}
