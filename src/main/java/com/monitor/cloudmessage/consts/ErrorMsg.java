/*
 * Holds the fixed Chinese error messages reported when a cloud command fails during execution,
 * each kept as a public static final String so every handler reports the same wording for the same
 * failure. Because these are compile-time constants, Java inlines their values into the classes
 * that use them, so a changed text reaches those classes only after they are recompiled too.
 */
package com.monitor.cloudmessage.consts;

/**
 * Command执行过程中，错误信息统一
 */
public class ErrorMsg {
    //数据清理策略不合法
    public static final String COMMAND_DATA_DELETE_STRATEGY_NOT_FOUND = "数据清理策略不合法";

    //过期时间为空
    public static final String COMMAND_EXPIRATION_TIME_NULL = "数据清理过期时间为空";

    //删除文件/文件夹失败
    public static final String COMMAND_DATA_DELETE_FAIL = "数据删除失败(部分文件执行delete操作失败)";

    //monitor 日志返回为空
    public static final String COMMAND_MONITOR_LOG_NONE = "Monitor日志查询为空";

    //non so文件无权回捞
    public static final String COMMAND_NOT_SO_FILE = "非so文件无权回捞";

    //文件或目录不存在
    public static final String COMMAND_DIR_FILE_NOT_EXIST = "文件/目录不存在";

    //sp文件拷贝失败
    public static final String COMMAND_SP_COPY_FAIL = "sp文件拷贝失败";

    //sqlite文件拷贝失败
    public static final String COMMAND_DB_COPY_FAIL = "Sqlite文件拷贝失败";

    //template文件生成异常
    public static final String COMMAND_TEMPLATE_FILE_GENERATE_ERROR = "template文件生成异常";

    //template字段异常
    public static final String COMMAND_TEMPLATE_FIELD_ERROR = "template字段异常";

    //DirName 为null
    public static final String COMMAND_DIRNAME_EMPTY = "目录名为空";

    //目录树生成失败
    public static final String COMMAND_DIR_TREE_GENERATE_FAIL = "目录树生成失败";

    //dumpFile不存在
    public static final String COMMAND_OOM_DUMP_FILE_NOT_EXIST = "dumpFile不存在";

    //路由scheme为空
    public static final String COMMAND_ROUTE_SCHEME_EMPTY_ERROR = "路由scheme为空";

    //3分钟内不重复执行alog回捞
    public static final String COMMAND_NOT_EXECUTE_IN_3_MINS = "3分钟内不重复执行alog回捞";

    //文件名为空
    public static final String COMMAND_FILENAME_EMPTY = "文件名为空";

    //当前云控指令已被sdk禁用
    public static final String COMMAND_IN_SDK_BLACK_LIST = "当前云控指令已被sdk禁用";

    //4G环境下不执行指令
    public static final String COMMAND_NOT_EXECUTE_IN_4G = "4G环境下不执行指令";

    //系统信息文件生成失败
    public static final String COMMAND_STAT_FILE_GENERATE_FAIL = "系统信息文件生成失败";

    //权限信息文件生成错误
    public static final String COMMAND_PERMISSION_FILE_GENERATE_FAIL = "网络信息文件生成失败";

    //网络信息文件生成错误
    public static final String COMMAND_NET_FILE_GENERATE_FAIL = "网络信息文件生成失败";

    //网络流量信息文件生成错误
    public static final String COMMAND_NET_FLOW_FILE_GENERATE_FAIL = "网络流量信息文件生成失败";

    //本地未设置dumpFileName
    public static final String COMMAND_OOM_DUMP_FILE_NAME_NULL = "本地未设置dumpFileName";

    /**
     * Text states that the database file is currently being processed.
     */
    public static final String COMMAND_DB_FILE_PROCESSING = "数据库文件正在处理中";

    /**
     * Text states that the file has no read permission.
     */
    public static final String COMMAND_FILE_UNABLE_READ = "该文件没有读权限";

    /**
     * Text states that the file has no read/write permission, worded apart from the read-only
     * message above so the two cases read differently.
     */
    public static final String COMMAND_FILE_UNABLE_WRITE_READ = "该文件没有读/写权限";
}
