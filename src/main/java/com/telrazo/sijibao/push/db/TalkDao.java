/*
 * Maps Talk conversation rows to the SQLite table TALK through greenDAO, and adds lookups and
 * updates keyed by the owner code (MY_CODE), the peer code (TARGET_CODE) and TYPE. The Properties
 * ordinals fix one column order, and createTable, bindValues and both readEntity methods must all
 * follow it, so a new column has to go into the same slot in each. The custom methods build
 * greenDAO queries or raw WHERE clauses, change fields on the loaded entity and write it back with
 * update(). Many of them are synchronized on the DAO instance, but untop, updateList,
 * updateNormalChat, updateByType, clearChat and getAll are not.
 */
package com.telrazo.sijibao.push.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.telrazo.sijibao.bean.Talk;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;
import java.util.Objects;

/** 
 * DAO for table "TALK".
*/
public class TalkDao extends AbstractDao<Talk, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "TALK";

    /**
     * Upper bound on the rows getTalkList keeps for one owner code. It is a mutable static, so
     * changing it affects every TalkDao instance. With 2000, an owner's rows from position 2001
     * onward in the sorted order are deleted.
     */
    public static int COUNT = 2000;

    /**
     * Properties of entity Talk.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its cursor offset in readEntity and one less than its
         * bind position in bindValues. Only Id is the primary key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MyCode = new Property(1, String.class, "myCode", false, "MY_CODE");
        public final static Property TargetCode = new Property(2, String.class, "targetCode", false, "TARGET_CODE");
        public final static Property TargetName = new Property(3, String.class, "targetName", false, "TARGET_NAME");
        public final static Property Remark = new Property(4, String.class, "remark", false, "REMARK");
        public final static Property LastMessage = new Property(5, String.class, "lastMessage", false, "LAST_MESSAGE");
        public final static Property Distance = new Property(6, String.class, "distance", false, "DISTANCE");
        public final static Property TargetLogo = new Property(7, String.class, "targetLogo", false, "TARGET_LOGO");
        public final static Property CreateTime = new Property(8, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property LastMessageTime = new Property(9, Long.class, "lastMessageTime", false, "LAST_MESSAGE_TIME");
        public final static Property Count = new Property(10, Integer.class, "count", false, "COUNT");
        public final static Property Istop = new Property(11, Boolean.class, "istop", false, "ISTOP");
        public final static Property Renzheng = new Property(12, Boolean.class, "renzheng", false, "RENZHENG");
        public final static Property Type = new Property(13, Integer.class, "type", false, "TYPE");
        public final static Property TargetUserType = new Property(14, Integer.class, "targetUserType", false, "TARGET_USER_TYPE");
        public final static Property TargetCmpCode = new Property(15, String.class, "targetCmpCode", false, "TARGET_CMP_CODE");
        /**
         * The fields isSound and isRecived map to the columns ISSOUND and ISRECIVED, which the
         * table creates with DEFAULT 1.
         */
        public final static Property IsSound = new Property(16, Boolean.class, "isSound", false, "ISSOUND");
        public final static Property IsRecived = new Property(17, Boolean.class, "isRecived", false, "ISRECIVED");
    }

    /**
     * Session-less form; the second constructor passes a TalkDaoSession through to AbstractDao.
     */
    public TalkDao(DaoConfig config) {
        super(config);
    }
    
    public TalkDao(DaoConfig config, TalkDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here is the order that the Properties ordinals and the bindValues
        // positions assume. ISSOUND and ISRECIVED default to 1, so rows written without those
        // columns read back as true. This includes existing rows when the master's upgrade adds
        // the columns by ALTER.
        db.execSQL("CREATE TABLE " + constraint + "'TALK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MY_CODE' TEXT," + // 1: myCode
                "'TARGET_CODE' TEXT," + // 2: targetCode
                "'TARGET_NAME' TEXT," + // 3: targetName
                "'REMARK' TEXT," + // 4: remark
                "'LAST_MESSAGE' TEXT," + // 5: lastMessage
                "'DISTANCE' TEXT," + // 6: distance
                "'TARGET_LOGO' TEXT," + // 7: targetLogo
                "'CREATE_TIME' INTEGER," + // 8: createTime
                "'LAST_MESSAGE_TIME' INTEGER," + // 9: lastMessageTime
                "'COUNT' INTEGER," + // 10: count
                "'ISTOP' INTEGER," + // 11: istop
                "'RENZHENG' INTEGER," + // 12: renzheng
                "'TYPE' INTEGER," + // 13: type
                "'TARGET_USER_TYPE' INTEGER," + // 14: targetUserType
                "'TARGET_CMP_CODE' TEXT," + // 15: targetCmpCode
                "'ISSOUND' INTEGER DEFAULT 1," + // 16: isSound
                "'ISRECIVED' INTEGER DEFAULT 1);"); // 17: isRecived
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping an absent table does not throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TALK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Talk entity) {
        // Resets every parameter to NULL first. Each null field below is skipped rather than
        // bound, so without this reset it would keep a value bound for an earlier entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, and SQLite then assigns a new rowid on insert because
        // _id is INTEGER PRIMARY KEY.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String myCode = entity.getMyCode();
        if (myCode != null) {
            stmt.bindString(2, myCode);
        }
 
        String targetCode = entity.getTargetCode();
        if (targetCode != null) {
            stmt.bindString(3, targetCode);
        }
 
        String targetName = entity.getTargetName();
        if (targetName != null) {
            stmt.bindString(4, targetName);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
 
        String lastMessage = entity.getLastMessage();
        if (lastMessage != null) {
            stmt.bindString(6, lastMessage);
        }
 
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(7, distance);
        }
 
        String targetLogo = entity.getTargetLogo();
        if (targetLogo != null) {
            stmt.bindString(8, targetLogo);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(9, createTime);
        }
 
        Long lastMessageTime = entity.getLastMessageTime();
        if (lastMessageTime != null) {
            stmt.bindLong(10, lastMessageTime);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(11, count);
        }
 
        // Booleans are stored as 1 or 0, and readEntity turns any nonzero value back into true.
        Boolean istop = entity.getIstop();
        if (istop != null) {
            stmt.bindLong(12, istop ? 1L: 0L);
        }
 
        Boolean renzheng = entity.getRenzheng();
        if (renzheng != null) {
            stmt.bindLong(13, renzheng ? 1L: 0L);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(14, type);
        }
 
        Integer targetUserType = entity.getTargetUserType();
        if (targetUserType != null) {
            stmt.bindLong(15, targetUserType);
        }
 
        String targetCmpCode = entity.getTargetCmpCode();
        if (targetCmpCode != null) {
            stmt.bindString(16, targetCmpCode);
        }
 
        Boolean isSound = entity.isSound();
        if (isSound != null) {
            stmt.bindLong(17, isSound ? 1L: 0L);
        }
 
        Boolean isRecived = entity.isRecived();
        if (isRecived != null) {
            stmt.bindLong(18, isRecived ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, counted from offset, so the row may start at a
        // later column of the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Talk readEntity(Cursor cursor, int offset) {
        // Argument n reads column offset+n for the Property with ordinal n. A SQL NULL becomes a
        // Java null, not 0 or false, so Integer and Boolean fields stay null when the column was
        // never written.
        Talk entity = new Talk( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // myCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // targetCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // targetName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remark
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lastMessage
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // distance
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // targetLogo
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // createTime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // lastMessageTime
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // count
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // istop
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // renzheng
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // type
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // targetUserType
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // targetCmpCode
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // isSound
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0 // isRecived
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Talk entity, int offset) {
        // Fills an existing Talk in place with the same column mapping as the constructor form
        // above, so the two must be edited together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMyCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTargetCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTargetName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDistance(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTargetLogo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setLastMessageTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setIstop(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setRenzheng(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setType(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setTargetUserType(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setTargetCmpCode(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSound(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setRecived(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Talk entity, long rowId) {
        // rowId is the rowid returned by the insert, which equals _id for an INTEGER PRIMARY KEY.
        // Storing it on the entity lets later update() calls find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Talk entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update rows of this entity in place, and every update()
        // call below relies on that.
        return true;
    }
    
    /**
     * 添加联系人条目
     *
     * @param talk
     * @return
     */
    public synchronized boolean add(Talk talk) {
        // If a row with the same targetCode, myCode and type exists, its unread count goes up by
        // one and false is returned. Otherwise the talk is inserted, and true means a positive row
        // id came back. Example: a match with count 3 becomes 4, and nothing new is inserted.
        QueryBuilder<Talk> qb = queryBuilder();
        qb.where(Properties.TargetCode.eq(talk.getTargetCode()), Properties.MyCode.eq(talk.getMyCode()), Properties.Type.eq(talk.getType()));
        Query<Talk> query = qb.build();
        try {
            Talk ta = query.unique();
            if (ta != null) {
                ta.setCount(ta.getCount() + 1);
                update(ta);
                return false;
            }
            long r = insert(talk);
            return r > 0;
        } catch (Exception e) {
            long r = insert(talk);
            return r > 0;
        }
    }

    /**
     * 置顶会话
     * @param talk
     * @return
     */
    public synchronized boolean top(Talk talk) {
        // Matching ignores type. When several rows share the peer and owner, only the first one
        // returned gets ISTOP set. Returns false when no row matches.
        QueryBuilder<Talk> qb = queryBuilder();
        qb.where(Properties.TargetCode.eq(talk.getTargetCode()), Properties.MyCode.eq(talk.getMyCode()));
        List<Talk> talks = qb.list();
        if (talks.size() > 0) {
            Talk myTalk = talks.get(0);
            if (myTalk == null) {
                return false;
            }
            myTalk.setIstop(true);
            update(myTalk);
            return true;
        } else return false;
    }

    /**
     * 取消置顶
     * @param talk
     * @return
     */
    public boolean untop(Talk talk) {
        // Unlike top, this uses unique(), which throws if the peer and owner match more than one
        // row, for example the same peer under two types. With no match it returns false.
        QueryBuilder<Talk> qb = queryBuilder();
        qb.where(Properties.TargetCode.eq(talk.getTargetCode()), Properties.MyCode.eq(talk.getMyCode()));
        Talk mTalk = qb.build().unique();
        if (mTalk == null){
            return false;
        }else {
            mTalk.setIstop(false);
            update(mTalk);
        }
        return true;
    }

    /**
     * 按 myCode、targetCode 匹配，更新已存条目的头像、名称、距离和备注
     */
    public void updateList(List<Talk> talks) {
        // Copies logo, name, distance and remark from the incoming list onto each stored row whose
        // myCode and targetCode both match; the break makes the first match in talks win. Every
        // stored row is then written back, matched or not. The cost is one update per table row
        // plus rows × talks comparisons.
        List<Talk> myTalks = loadAll();
        for (int i = 0; i < myTalks.size(); i++) {
            Talk myTalk = myTalks.get(i);
            for (int j = 0; j < talks.size(); j++) {
                Talk talk = talks.get(j);
                if (Objects.equals(myTalk.myCode, talk.myCode) && Objects.equals(myTalk.targetCode, talk.targetCode)) {
                    myTalk.targetLogo = talk.targetLogo;
                    myTalk.targetName = talk.targetName;
                    myTalk.distance = talk.distance;
                    myTalk.remark = talk.remark;
                    break;
                }
            }
        }
        for (int i = 0; i < myTalks.size(); i++) {
            update(myTalks.get(i));
        }
    }

    //接收普通聊天信息  更新条目
    public boolean updateNormalChat(String myCode, String fromId, String content, boolean silent) {
        // A raw WHERE fragment that queryRawCreate appends to the DAO's select. It limits matches
        // to types 0 and 1, and myCode and fromId fill the two placeholders in that order.
        String sql = " WHERE MY_CODE=? AND TARGET_CODE=? AND (TYPE= 0 OR TYPE =1)";
        Query<Talk> talkQuery = queryRawCreate(sql, myCode, fromId);
        List<Talk> talks = talkQuery.list();
        Talk talk = null;
        if (talks != null && talks.size() > 0 && talks.get(0) != null) {
            talk = talks.get(0);
        }
        if (talk == null) {
            return false;
        } else {
            // A silent message updates the preview and time but leaves the unread count unchanged;
            // otherwise the count rises by one. Example: count 2 with silent false becomes 3.
            talk.setCount(talk.getCount() + (silent ? 0 : 1));
            talk.setLastMessage(content);
            // The time is taken from the device clock at receipt. It drives the LAST_MESSAGE_TIME
            // ordering in getTalkList.
            talk.setLastMessageTime(System.currentTimeMillis());
            update(talk);
            return true;
        }
    }
    
    
    //接收消息更新不同类型的会话
    public boolean updateByType(int type, String content, String myCode) {
        // Matches by type and owner only, with no peer code, so each call bumps the first row of
        // that type for the owner. Returns false when there is no such row.
        QueryBuilder<Talk> qb = queryBuilder();
        qb.where(Properties.Type.eq(type), Properties.MyCode.eq(myCode));
        Query<Talk> talkQuery = qb.build();
        List<Talk> talks = talkQuery.list();
        Talk talk = null;
        if (talks != null && talks.size() > 0 && talks.get(0) != null) {
            talk = talks.get(0);
        }
        if (talk == null) {
            return false;
        } else {
            talk.setCount(talk.getCount() + 1);
            talk.setLastMessage(content);
            talk.setLastMessageTime(System.currentTimeMillis());
            update(talk);
            return true;
        }
    }

    /**
     * Resets the matching conversation to count 0, an empty preview and time 0, but keeps the row.
     * Time 0 sorts it below rows with real times among rows with the same ISTOP in getTalkList.
     */
    public boolean clearChat(String targetCode, String myCode, int type) {
        QueryBuilder<Talk> qb = queryBuilder();
        qb.where(Properties.TargetCode.eq(targetCode), Properties.MyCode.eq(myCode), Properties.Type.eq(type));
        Query<Talk> talkQuery = qb.build();
        List<Talk> talks = talkQuery.list();
        Talk talk = null;
        if (talks != null && talks.size() > 0 && talks.get(0) != null) {
            talk = talks.get(0);
        }
        if (talk == null) {
            return false;
        } else {
            talk.setCount(0);
            talk.setLastMessage("");
            talk.setLastMessageTime(0l);
            update(talk);
            return true;
        }
    }


    /**
     * Exact lookup by owner, peer and type. Returns null when nothing matches, and unique() throws
     * if more than one row does.
     */
    public synchronized Talk get(String myCode, String targetCode, int type) {
        QueryBuilder<Talk> qb = queryBuilder();
        qb.where(Properties.TargetCode.eq(targetCode), Properties.MyCode.eq(myCode), Properties.Type.eq(type));
        Query<Talk> query = qb.build();
        Talk talk = query.unique();
        return talk;
    }

    /**
     * 根据条件获取条目
     * @param fromCode
     * @param code
     * @return
     */
    public synchronized Talk get(String fromCode, String code) {
        // Like updateNormalChat, this matches only types 0 and 1 and returns the first row, so it
        // does not tell those two types apart.
        String sql = " WHERE MY_CODE=? AND TARGET_CODE=? AND (TYPE= 0 OR TYPE =1)";
        Query<Talk> talkQuery = queryRawCreate(sql, fromCode, code);
        List<Talk> list = talkQuery.list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 清空对应条目的未读数
     *
     * @param talk
     * @return
     */
    public synchronized boolean clearCount(Talk talk) {
        // Clears the unread count of the row matching the talk's peer, owner and type, leaving its
        // other fields untouched. Returns false when no row matches.
        QueryBuilder<Talk> qb = queryBuilder();
        qb.where(Properties.TargetCode.eq(talk.getTargetCode()), Properties.MyCode.eq(talk.getMyCode()), Properties.Type.eq(talk.getType()));
        Query<Talk> query = qb.build();
        Talk ta = query.unique();
        if (ta == null) return false;
        ta.setCount(0);
        update(ta);
        return true;

    }

    /**
     * 获取某个登录账号的全部聊天对象，超出 COUNT 的条目会被删除
     * @param myCode
     * @return
     */
    public synchronized List<Talk> getTalkList(String myCode) {
        // An empty or null owner returns null rather than an empty list, so callers must check for
        // null.
        if(TextUtils.isEmpty(myCode)){
            return null;
        }
        // Pinned rows come first, in the order ISTOP 1, then 0, then NULL. Within that, the most
        // recent LAST_MESSAGE_TIME comes first.
        String sql = " WHERE MY_CODE=? order by ISTOP Desc,LAST_MESSAGE_TIME Desc";
        Query<Talk> talkQuery = queryRawCreate(sql, myCode);
        List<Talk> list = talkQuery.list();
        // Rows past COUNT in this order are removed from the list and deleted from the table.
        // Removing index i shifts the tail left, so i-- keeps i at COUNT until the list shrinks to
        // COUNT. Example: with 2003 rows and COUNT 2000, index 2000 is removed three times,
        // deleting the three rows last in this order.
        if(list.size()>COUNT){
            for (int i = COUNT; i < list.size(); i++) {
                Talk remove = list.remove(i);
                i--;
                delete(remove);
            }
        }
        return list;
    }

    /**
     * 删除条目
     * @param myCode
     * @param targetCode
     * @param type 种类
     */
    public synchronized void deleteTalk(String myCode,String targetCode, int type) {
        // Deletes every row matching owner, peer and type in one statement. Entities already
        // loaded are not detached from the DAO's identity scope.
        QueryBuilder<Talk> qb = queryBuilder();
        qb.where(Properties.TargetCode.eq(targetCode), Properties.MyCode.eq(myCode),Properties.Type.eq(type));
        DeleteQuery<Talk> dq = qb.buildDelete();
        dq.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除条目
     * @param talk
     */
    public synchronized void deleteTalk(Talk talk ) {
        // Uses only the talk's codes and type, not its id, so every row with that key is removed,
        // duplicates included.
        deleteTalk(talk.getMyCode(),talk.getTargetCode(),talk.getType());
    }


    /**
     * 添加一个list集合到联系人表中
     * @param talks
     */
    public synchronized void addAll(List<Talk> talks){
        // Inserts each talk with no duplicate check, unlike add. A peer, owner and type that
        // already has a row gains a second copy.
        for (int i = 0; i < talks.size(); i++) {
            insert(talks.get(i));
        }
    }

    /**
     * 获取全部
     *
     * @return
     */
    public List<Talk> getAll() {
        // Returns every row for all owners, in no order set here.
        return loadAll();
    }

    /**
     * 调度单更新会话
     * @param fromcode
     * @param targetCode
     * @param talk
     */
    public synchronized void updateDDTalk(String fromcode,String targetCode,Talk talk){
        // A null source talk is ignored.
        if(talk==null){
            return;
        }
        try {
            // Matches owner and peer without type and updates the first row found. It copies the
            // display fields and renzheng, but leaves the count, messages and pin state alone.
            // With no match, list.get(0) throws, and the catch only prints it, so no row changes.
            QueryBuilder<Talk> builder = queryBuilder();
            builder.where(Properties.MyCode.eq(fromcode), Properties.TargetCode.eq(targetCode));
            Query<Talk> build = builder.build();
            List<Talk> list = build.list();
            Talk talk1 = list.get(0);
            if(talk1!=null){
                talk1.targetName = talk.targetName;
                talk1.distance = talk.distance;
                talk1.targetLogo = talk.targetLogo;
                talk1.remark = talk.remark;
                talk1.renzheng = talk.renzheng;
                update(talk1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 司机头像及认证状态更新
     * @param fromcode
     * @param code
     * @param talk
     */
    public synchronized void updateDriverTalk(String fromcode,String code,Talk talk){
        if(talk==null){
            return;
        }
        try {
            // Like updateDDTalk, but only the logo and renzheng are copied, and an empty result is
            // checked instead of throwing.
            QueryBuilder<Talk> builder = queryBuilder();
            builder.where(Properties.MyCode.eq(fromcode), Properties.TargetCode.eq(code));
            Query<Talk> build = builder.build();
            List<Talk> list = build.list();
            Talk talk1 = null;
            if(list!=null && list.size()>0){
                talk1 = list.get(0);
            }
            if(talk1!=null){
                talk1.targetLogo = talk.targetLogo;
                talk1.renzheng = talk.renzheng;
                update(talk1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 群组会话更新头像和名称
     * @param fromcode
     * @param cmpLogo
     * @param targetName
     */
    public synchronized void updateGroupTalk(String fromcode, String cmpLogo, String targetName){
        if(fromcode==null){
            return;
        }
        try {
            QueryBuilder<Talk> builder = queryBuilder();
            // Matches every row whose TARGET_CMP_CODE equals fromcode, so each conversation under
            // that group code gets the new logo.
            builder.where(Properties.TargetCmpCode.eq(fromcode));
            Query<Talk> build = builder.build();
            List<Talk> list = build.list();
            if(list!=null){
                for (int i = 0; i < list.size(); i++) {
                    Talk talk = list.get(i);
                    talk.targetLogo = cmpLogo;
                    // A name with a dash keeps the part before its first dash and replaces the
                    // rest. A name without a dash is replaced whole, and an empty name is left
                    // empty. Example: "North-Old" with targetName "Blue" becomes "North-Blue".
                    if(!TextUtils.isEmpty(talk.targetName)){
                        if(talk.targetName.contains("-")){
                            String name = talk.targetName.split("-")[0];
                            talk.targetName = name+"-"+targetName;
                        }else{
                            talk.targetName = targetName;
                        }
                    }
                    update(talk);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
