/*
 * Shared constants: action strings, preference keys and server URLs. Extending EaseConstant lets
 * callers also read that library's constants through Constant. Each ACTION value equals its own
 * field name, so the field name is also the text sent and matched. Each STORE key is the name a
 * value is saved under, so renaming one loses data already stored under the old name.
 */
package fenlavo.stormcancerdoctor.util;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant {

    /**
     * Action identifiers, grouped by the screen that sends them. Two screens must use the same
     * constant for one to match what the other sends.
     */
    public static final class ACTION {
        /**
         * 主页fragment
         */
        public static final String MAININDXFRAGMENT_REFRESH_MAINACTIVITY = "MAININDXFRAGMENT_REFRESH_MAINACTIVITY";// 主页刷新
        public static final String MAININDXFRAGMENT_FOLLOWUPPLAN_MAINACTIVITY = "MAININDXFRAGMENT_FOLLOWUPPLAN_MAINACTIVITY";// 主页跳转随访方案
        public static final String MAININDXFRAGMENT_CHATS_MAINACTIVITY = "MAININDXFRAGMENT_CHATS_MAINACTIVITY";// 主页跳转会话
        public static final String MAININDXFRAGMENT_MYPATIENT_MAINACTIVITY = "MAININDXFRAGMENT_MYPATIENT_MAINACTIVITY";// 主页跳转患者
        public static final String MAININDXFRAGMENT_CHAT_MAINACTIVITY = "MAININDXFRAGMENT_CHAT_MAINACTIVITY";// 主页跳转聊天
        /**
         * 患者fragment
         */
        public static final String MAINPATIENTFRAGMENT_REFRESH_MAINACTIVITY = "MAINPATIENTFRAGMENT_REFRESH_MAINACTIVITY";// 患者fragment刷新
        /**
         * 聊天fragment
         */
        public static final String MAINPATCHATFRAGMENT_ENTER_MAINACTIVITY = "MAINPATCHATFRAGMENT_ENTER_MAINACTIVITY";// 主页进入患者聊天
        /**
         * 新建随访方案
         */
        public static final String NEWFOLLOWUPPLAN_SUBMIT_MAINACTIVITY = "NEWFOLLOWUPPLAN_SUBMIT_MAINACTIVITY";// 新建随访方案提交
        /**
         * 随访表kps
         */
        public static final String FOLLOWUPTABLEKPSFRAGMENT_SUBMIT_FOLLOWUPTABLEACTIVITY = "FOLLOWUPTABLEKPSFRAGMENT_SUBMIT_FOLLOWUPTABLEACTIVITY";// 随访表提交
        /**
         * 新闻公告
         */
        public static final String NEWS_ISREAD_CHANGE = "NEWS_ISREAD_CHANGE";// 新闻公告是否阅读改变
        public static final String NEWS_WARN_ISREAD_CHANGE = "NEWS_WARN_ISREAD_CHANGE";// 预警通知是否阅读改变
        /**
         * 登录
         */
        public static final String LOGINACTIVITY_LOGINSUCCESS_MAINACTIVITY = "LOGINACTIVITY_LOGINSUCCESS_MAINACTIVITY";// 登录成功
        /**
         * 随访患者fragment
         */
        public static final String FOLLOWUPFRAGMENT_VISITOR_REFRESH = "FOLLOWUPFRAGMENT_VISITOR_REFRESH";// 随访患者fragment刷新
        /**
         * 随访患者随访设置
         */
        public static final String VISITORSETING_FINISH_FOLLOWUPVISITORACTIVITY = "VISITORSETING_FINISH_FOLLOWUPVISITORACTIVITY";// 随访患者随访设置返回
        /**
         * 预约到诊时间
         **/
        public static final String DAOZHEN_BTNTIME_DAOZHEN = "DAOZHEN_BTNTIME_DAOZHEN";// 预约到诊时间
    }

    /**
     * Keys for values stored under the LOGIN_PREFERENCES_FILE name. The field name and the stored
     * key can differ: CHAT_HEAD_IMAGE_URL is stored as "headImgUrl".
     */
    public static final class STORE {

        /**
         * The name of the store that holds the keys below.
         */
        public static final String LOGIN_PREFERENCES_FILE = "loginPref";

        public static final String CHAT_NICK = "chatNick";
        public static final String DOCTOR_ID = "doctorId";
        public static final String DOCTOR_TYPE = "doctorType";
        public static final String DOCTOR_NAME = "doctorName";
        public static final String CHAT_HEAD_IMAGE_URL = "headImgUrl";
        public static final String USER_MOBILE = "userMobile";
        public static final String USER_IMG = "userImg";
        public static final String ISPUSHOPEN = "isPushOpen";
        // 医生所属的团队id
        public static final String TEAM_ID="teamId";
        // 随访患者id
        public static final String VIRITOR_ID="visitorId";
        // 随访方案id
        public static final String FOLLOWUPPLAN_ID="followUpPlanId";
    }

    /**
     * Lower-case text, unlike the ACTION values above, so it does not follow their field-name
     * rule.
     */
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

    /**
     * Host and port shared by URL_WEB and URL_PLAN_API, which are built from it.
     */
    public static final String URL_BASE = "https://203.0.113.10:7070";

    /**
     * Written out in full rather than built from URL_BASE, yet it holds the same text as
     * URL_PLAN_API. Changing URL_BASE alone leaves this value as it was.
     */
    public static final String URL_API ="https://203.0.113.10:7070/stormcancer/api";

    /**
     * URL_BASE plus "/stormcancer", the path without the api segment.
     */
    public final static String URL_WEB = URL_BASE + "/stormcancer";

    public static final String URL_PLAN_API = URL_BASE + "/stormcancer/api";

}
