/*
 * Creates auth launchers either from an AuthType through a fixed switch or reflectively from a
 * launcher class; unsupported types and failed instantiation give null, so callers must check the
 * result.
 */
package com.ixlalor.tv.library.auth.launch;

import com.ixlalor.tv.library.auth.type.AuthType;
import com.ixlalor.tv.library.auth.util.Logger;

import java.lang.reflect.InvocationTargetException;

/**
 * 生成Launcher工厂类
 */

public class LauncherFactory {

    private static final String TAG = LauncherFactory.class.getSimpleName();

    /**
     * 根据授权类型生成相应的实例对象。
     */
    public static BaseAuthLauncher createLauncherByType(AuthType authType) {

        Logger.d(TAG, "create instance! type=" + authType.getName());
        BaseAuthLauncher launcher = null;

        // T_HEY_TAP gives HeyTapLauncher and T_THIRD_PARTY gives AccountListLauncher; every other
        // type falls to default and returns null.
        switch (authType) {
            case T_HEY_TAP:
                launcher = new HeyTapLauncher();
                break;
            case T_THIRD_PARTY:
                launcher = new AccountListLauncher();
                break;
            default:
                break;
        }
        return launcher;
    }

    /**
     * 根据传入的Launcher Class反射生成相应的实例对象
     */
    public static BaseAuthLauncher createLauncherByClass(Class<? extends BaseAuthLauncher> clazz) {
        BaseAuthLauncher baseAuthLauncher = null;
        if (null == clazz) {
            return null;
        }

        try {
            // getConstructor finds only a public no-argument constructor, so a class without one
            // ends in NoSuchMethodException and a null result.
            baseAuthLauncher = clazz.getConstructor().newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return baseAuthLauncher;
    }

}
