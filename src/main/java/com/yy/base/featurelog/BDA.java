/*
 * Writes one structured log line per call, built as a JSON-shaped string. A caller chains
 * BDABuilder.instance(), tag(), optional room() and game(), then scenes() and scenesStatus(), and
 * finally build(). When the runtime is debuggable, build() first checks the required fields. It
 * then copies the escaped builder values into a fresh Model and passes Model.toString() to
 * MLog.info under the raw tag. Model adds device and app context when it is constructed, and each
 * optional section appears only when both of its values are non-empty.
 */
package com.yy.base.featurelog;

import android.os.Build;

import androidx.annotation.IntDef;

import com.yy.base.BuildConfig;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.SystemUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Big Data Analysis
 */
public class BDA {
    /**
     * Holds one log record. Its toString emits the tag and the ctx-app section, which is always
     * present, then ctx-room, ctx-game and ctx-scenes, each skipped when either of its two values
     * is empty.
     */
    private static class Model{
        private String tag;
        /**
         *  语言环境，用于标识用户使用的系统语言。
         */
        private String lang;
        /**
         *  版本号，用于标识用户使用的客户端版本。
         */
        private String ver;
        /**
         *  系统版本号，用于标识用户使用的系统版本。
         */
        private String os;
        /**
         *  手机型号，用于标识用户手机型号。
         */
        private String phoneType;
        private String roomId;
        private String roomName;
        private String gameId;
        private String gameVersion;
        private String scenesName;
        private String scenesResult;
        /**
         * Defaults to -1, the same value as ScenesStatus.def. It is written as a quoted string
         * inside ctx-scenes and appears nowhere else.
         */
        private int status = -1;

        /**
         * Language, version name, OS release and device model are read here, once per record, and
         * unlike the builder values they are not passed through escape().
         */
        private Model() {
            lang = SystemUtils.getLangAndCountry();
            ver = BuildConfig.VERSION_NAME;
            os = Build.VERSION.RELEASE;
            phoneType = Build.MODEL;
        }

        @Override
        public String toString() {
            // Example: with tag A, no room or game, scenes join/ok and status 1 the result is
            // {"tag":"A","ctx-app":{...},"ctx-scenes":{"name":"join","result":"ok","status":"1"}}.
            return "{\"tag\":\"" + tag + "\"," +
                    formatJsonMiddle(appJson()) +
                    formatJsonMiddle(roomJson()) +
                    formatJsonMiddle(gameJson()) +
                    formatJsonEnd(scenesJson()) +
                    "}";
        }

        /**
         * Appends the separating comma only when the section exists, so a skipped section leaves
         * no empty entry between commas.
         */
        private String formatJsonMiddle(String param){
          return  StringUtils.isEmpty(param) ? "" : param +",";
        }

        private String formatJsonEnd(String param){
            return  StringUtils.isEmpty(param) ? "" : param;
        }

        private String appJson() {
            return "\"ctx-app\":{" +
                    "\"ver\":\"" + ver + "\"," +
                    "\"os\":\"" + os + "\"," +
                    "\"lang\":\"" + lang + "\"," +
                    "\"phoneType\":\"" + phoneType + "\"}";
        }

        private String roomJson() {
            // Id and name are both required; a room with only an id is left out entirely.
            if (StringUtils.isEmpty(roomId) || StringUtils.isEmpty(roomName)){
                return "";
            }
            return "\"ctx-room\":{" +
                    "\"id\":\"" + roomId + "\"," +
                    "\"name\":\"" + roomName + "\"}";
        }

        private String gameJson() {
            if (StringUtils.isEmpty(gameId) || StringUtils.isEmpty(gameVersion)){
                return "";
            }
            return "\"ctx-game\":{" +
                    "\"id\":\"" + gameId + "\"," +
                    "\"ver\":\"" + gameVersion + "\"}";
        }

        private String scenesJson() {
            if (StringUtils.isEmpty(scenesName) || StringUtils.isEmpty(scenesResult)){
                return "";
            }
            return "\"ctx-scenes\":{" +
                    "\"name\":\"" + scenesName + "\"," +
                    "\"result\":\"" + scenesResult + "\"," +
                    "\"status\":\"" + status + "\"}";
        }
    }

    /**
     * @example
     *      "tag": "Agame",
     *       "ctx-app": {
     *          "ver": "30",
     *          "os": "android",
     *          "phoneType": "huawai_P20"
     *       },
     *       "ctx-room": {
     *          "id": "85030",
     *          "name": "河边串烧"
     *       },
     *       "ctx-game": {
     *          "id": "hotwar",
     *          "ver": "1.2.4"
     *       },
     *       "ctx-scenes": {
     *          "name": "加入房间",
     *          "result": "初始化房间失败",
     *          "status" :"0"  // 成功:1，失败:0，初始值:-1
     *       }
     */
    public static class BDABuilder{

        private String mTag;
        private String mRoomId;
        private String mRoomName;
        private String mGameId;
        private String mGameVersion;
        private String mScenesName;
        private String mScenesResult;
        /**
         * Starts at ScenesStatus.def (-1), so a record whose outcome was never set shows status
         * -1.
         */
        private int mStatus = ScenesStatus.def;

        /**
         * Returns a new builder on every call, so no builder state carries over between log lines.
         */
        public static BDABuilder instance(){
            return new BDABuilder();
        }

        public BDABuilder tag(String tag) {
            mTag = tag;
            return this;
        }

        public BDABuilder room(String id, String name){
            mRoomId = id;
            mRoomName = name;
            return this;
        }

        public BDABuilder game(String id, String version){
            mGameId = id;
            mGameVersion = version;
            return this;
        }


        /**
         * 设置场景描述 和 操作结果
         * @param name 符合拼音语法表述增删改：LOctAddImagesGuide
         * @param result
         * @return
         */
        public BDABuilder scenes(String name, String result){
            mScenesName = name;
            mScenesResult = result;
            return this;
        }

        /**
         * 设置操作结果：成功 or 失败 or defaule
         * @see {@link ScenesStatus}
         * @param status
         * @return
         */
        public BDABuilder scenesStatus(@ScenesStatus int status){
            mStatus = status;
            return this;
        }

        /**
         * The checks run only when RuntimeContext.sIsDebuggable is set. Otherwise an empty tag or
         * scenes value is logged as it is, and a null value concatenated into an emitted section
         * reads as the text null.
         */
        public void build(){

            if (RuntimeContext.sIsDebuggable) {
                if (StringUtils.isEmpty(mTag)) {
                    throw new RuntimeException("please invoke tag()");
                }
                if(StringUtils.isEmpty(mScenesName) || StringUtils.isEmpty(mScenesResult)){
                    throw new RuntimeException("大数据日志场景名称 和 结果 不能为空！！！！");
                }
            }

            // Values are escaped only when copied into the Model. The builder keeps the caller's
            // raw strings, and MLog receives the unescaped mTag as its log tag.
            Model model = new Model();
            model.tag = escape(mTag);
            model.roomId = escape(mRoomId);
            model.roomName = escape(mRoomName);
            model.gameId = escape(mGameId);
            model.gameVersion = escape(mGameVersion);
            model.scenesName = escape(mScenesName);
            model.scenesResult = escape(mScenesResult);
            model.status = mStatus;
            String log = model.toString();
            MLog.info(mTag,log);
        }

        /**
         * Backslashes and quotes are escaped so that each value stays one JSON string.
         */
        private static String escape(String value) {
            // Backslashes are doubled before quotes are escaped; in the reverse order the
            // backslash added before each quote would be doubled again. Example: a\"b becomes
            // a\\\"b. A null value stays null.
            return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
        }

        /**
         * SOURCE retention together with IntDef lets lint check the arguments of scenesStatus().
         * The annotation is not kept at runtime, so only the int constants reach the log.
         */
        @Retention (RetentionPolicy.SOURCE)
        @IntDef({ScenesStatus.def, ScenesStatus.sucess, ScenesStatus.fail})
        public @interface ScenesStatus{
            int def = -1;
            int sucess = 1;
            int fail = 0;
        }



    }

}
