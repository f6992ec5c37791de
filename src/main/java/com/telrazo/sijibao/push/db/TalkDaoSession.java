/*
 * Builds a greenDAO session that holds a single TalkDao registered for Talk entities. It uses a
 * cloned copy of the shared TalkDao config, so the identity scope set up here stays local to this
 * session; clear() empties that scope's cache.
 */
package com.telrazo.sijibao.push.db;

import android.database.sqlite.SQLiteDatabase;

import com.telrazo.sijibao.bean.Talk;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class TalkDaoSession extends AbstractDaoSession {

    private final DaoConfig talkDaoConfig;

    private final TalkDao talkDao;

    public TalkDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // If the map lacks a TalkDao entry, get returns null and this clone call throws
        // NullPointerException.
        talkDaoConfig = daoConfigMap.get(TalkDao.class).clone();
        talkDaoConfig.initIdentityScope(type);

        talkDao = new TalkDao(talkDaoConfig, this);

        registerDao(Talk.class, talkDao);
    }

    public void clear() {
        talkDaoConfig.getIdentityScope().clear();
    }

    public TalkDao getTalkDao() {
        return talkDao;
    }

}
