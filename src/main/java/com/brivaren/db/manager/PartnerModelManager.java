/*
 * Static facade over the partner table's DAO. It upserts by id, lists partners ordered by first
 * letter, searches by name or spelled name, and deletes single rows or all of them.
 */
package com.brivaren.db.manager;

import com.brivaren.db.DbManager;
import com.brivaren.db.model.PartnerModel;
import com.brivaren.db.model.PartnerModelDao;

import java.util.ArrayList;
import java.util.List;

public class PartnerModelManager {

    public static PartnerModelDao DAO = DbManager.getInstance().getmDaoSession()
            .getPartnerModelDao();


    /**
     * When a row with the same id exists, only name, first letter, spell name and task id are
     * copied onto it and updated; otherwise the passed model is inserted as given.
     */
    public static void insert(PartnerModel model) {
        PartnerModel m = queryById(model.getId());
        if (m != null) {
            m.setName(model.getName());
            m.setFirstLetter(model.getFirstLetter());
            m.setSpellName(model.getSpellName());
            m.setTaskId(model.getTaskId());
            update(m);
        } else {
            DAO.insert(model);
        }
    }

    private  static  PartnerModel queryById(String id) {
        List<PartnerModel> list = DAO.queryBuilder()
                .where(PartnerModelDao.Properties.Id.eq(id))
                .list();
        // If several rows share an id, the first returned row wins.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static List<PartnerModel> queryAll() {
        List<PartnerModel> list = DAO.queryBuilder()
                .orderAsc(PartnerModelDao.Properties.FirstLetter).list();
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public static List<PartnerModel> query(String query) {
        // Name uses LIKE, so callers must add % wildcards themselves for partial matches, while
        // SpellName must equal the query exactly; either condition is enough.
        List<PartnerModel> list = DAO.queryBuilder().whereOr(PartnerModelDao.Properties.Name.like(query),
                PartnerModelDao.Properties.SpellName.eq(query)).orderAsc(PartnerModelDao.Properties.FirstLetter).list();
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public static void delete(PartnerModel model) {
        DAO.delete(model);
    }

    public static void deleteAll() {
        DAO.deleteAll();
    }


    public static void update(PartnerModel model) {
        DAO.update(model);
    }

}
