package com.cyrorel.util;

import java.util.Map;

/**
 * Key-value settings store. Getters return defval when the key is absent.
 */
public interface IConfiguration {

       /**
        * 清除特定的键值
        * 
        * @param key
        * @return boolean
        */
       boolean clear(String key);

       /**
        * 清除所有
        * 
        * @return boolean
        */
       boolean clearAll();

       /**
        * 提交数据
        * 
        * @return boolean
        */
       boolean commit();

       /**
        * 是否包含key
        * 
        * @param key
        * @return boolean
        */
       boolean contains(String key);

       /**
        * 返回所有配置信息
        * 
        * @return Map<String,?>
        */
       Map<String, ?> getAll();

       /**
        * 返回布尔类型
        * 
        * @param key
        * @param defval
        */
       boolean getBoolean(String key, boolean defval);

       /**
        * 返回浮点类型
        * 
        * @param key
        * @param defval
        */
       float getFloat(String key, float defval);

       /**
        * 返回整型
        * 
        * @param key
        * @param defval
        */
       int getInt(String key, int defval);

       /**
        * 返回长整型
        * 
        * @param key
        * @param defval
        */
       long getLong(String key, long defval);

       /**
        * 返回字符串类型
        * 
        * @param key
        * @param defval
        * @return string
        */
       String getString(String key, String defval);

       /**
        * 保存布尔类型数据
        * 
        * @param key
        * @param val
        * @return boolean
        */
       boolean putBoolean(String key, boolean val);

       /**
        * Overload with a commit flag. Pass false to batch several writes and call commit() once
        * after the last.
        */
       boolean putBoolean(String key, boolean val, boolean commit);

       /**
        * 保存浮点类型
        * 
        * @param key
        * @param val
        * @return boolean
        */
       boolean putFloat(String key, float val);

       /**
        * Same commit-flag contract as putBoolean.
        */
       boolean putFloat(String key, float val, boolean commit);

       /**
        * 保存整型
        * 
        * @param key
        * @param val
        * @return boolean
        */
       boolean putInt(String key, int val);

       /**
        * Same commit-flag contract as putBoolean.
        */
       boolean putInt(String key, int val, boolean commit);

       /**
        * 保存长整型
        * 
        * @param key
        * @param val
        * @return boolean
        */
       boolean putLong(String key, long val);

       /**
        * Same commit-flag contract as putBoolean.
        */
       boolean putLong(String key, long val, boolean commit);

       /**
        * 保存字符串类型
        * 
        * @param key
        * @param val
        * @return boolean
        */
       boolean putString(String key, String val);

       /**
        * Same commit-flag contract as putBoolean.
        */
       boolean putString(String key, String val, boolean commit);

}
