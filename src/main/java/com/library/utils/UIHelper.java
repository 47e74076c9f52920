/*
 * Fills the View fields of an Activity or support Fragment by reflection. Each declared field
 * whose name matches an id resource gets the view with that id. Call it after the layout exists.
 */
package com.library.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

public class UIHelper {

    /**
     * activity 객체안에 있는 view 매핑처리
     *
     * @param activity
     */
    public static void mappingViews(Activity activity) {

        // Activity 아닌경우 return
        if (!(activity instanceof Activity)) {
            // instanceof is false for null, so a null activity returns without work.
            return;
        }

        // getDeclaredFields covers only the concrete class, not inherited fields. A field is set
        // only when the view's runtime class equals the field type exactly, so a field declared as
        // View is left unset.
        for (Field field : activity.getClass().getDeclaredFields()) {

            String name = field.getName();
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());

            if (id != 0) {
                View view = activity.findViewById(id);
                if (view != null && view.getClass() == field.getType()) {
                    try {
                        field.setAccessible(true);
                        field.set(activity, view);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * fragment 객체안에 있는 view 매핑처리
     *
     * @param fragment
     */
    public static void mappingViews(Fragment fragment) {

        // Fragment 아닌경우 return
        if (!(fragment instanceof Fragment)) {
            return;
        }

        for (Field field : fragment.getClass().getDeclaredFields()) {

            String name = field.getName();
            // getActivity and getView must be non-null, so the fragment has to be attached and its
            // view created.
            int id = fragment.getResources().getIdentifier(name, "id", fragment.getActivity().getPackageName());

            if (id != 0) {
                View view = fragment.getView().findViewById(id);
                if (view != null && view.getClass() == field.getType()) {
                    try {
                        field.setAccessible(true);
                        field.set(fragment, view);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

}
