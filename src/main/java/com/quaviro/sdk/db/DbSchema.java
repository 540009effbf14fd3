/*
 * SQL text for the account table: the full create statement used for new databases, and two ALTER
 * statements that add the later columns to older tables.
 */
package com.quaviro.sdk.db;

public abstract class DbSchema {
    public static final String CREATE_ACCOUNT_TABLE = "create table IF NOT EXISTS " + "account" + " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "uid VARCHAR," +//账号id
            "password VARCHAR," +//账号密码
            "p_key VARCHAR," +//加密key
            "game VARCHAR," +//当前游戏标识
            "modify_time INTEGER," +//最后一次保存账号时间
            "token VARCHAR," +//登陆凭证
            "nick_name VARCHAR," +//昵称
            "is_real_name INTEGER," +//1 已实名
            "is_bind_phone INTEGER," +//1 已绑手机
            "showing_uid VARCHAR," +//显示值
            "showing_type INTEGER," +//显示类型
            "is_deleted INTEGER DEFAULT(0)," +//是否删除,1为删除，0为未删除
            "token_expired INTEGER" +//token过期时间
            ")";

    /**
     * Uses the same default of 0 as the create statement, so rows that existed before the upgrade
     * read as not deleted.
     */
    public static final String ADD_IS_DELETED_COLUMN = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT(0)","account", "is_deleted");

    /**
     * Has no default, so rows from before this column existed hold null for token_expired.
     */
    public static final String ADD_TOKEN_EXPIRED_COLUMN = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ","account", "token_expired");

}
