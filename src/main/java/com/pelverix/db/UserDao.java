/*
 * Stores users as JSON keyed by user id; findUser returns null for an unknown id.
 */
package com.pelverix.db;

import com.pelverix.model.User;

public class UserDao {

    public User findUser(String userId) {
        return DbHelper.load(DbHelper.USER, userId, User.class);
    }

    public void saveUser(User user) {
        DbHelper.save(DbHelper.USER, user.getUserID(), user);
    }
}
