/*
 * Drives the car screens against the test backend. One test builds a car through the type, brand
 * and model pickers and the plate-prefix popup, saves it, edits its engine number and deletes it,
 * checking the list and the backend's car data after each step. The other steps through the add
 * form's checks one toast at a time and ends on the backend's duplicate-plate refusal. Screens are
 * followed in the order the app starts them, and each picker's result is handed back by hand with
 * returnResult or pick.
 */
package com.seltario.hongbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.seltario.hongbao.pages.homepage.AddCarInfoActivity;
import com.seltario.hongbao.pages.homepage.CarModelActivity;
import com.seltario.hongbao.pages.homepage.CarModelSelectActivity;
import com.seltario.hongbao.pages.homepage.CarTypeSelectActivity;
import com.seltario.hongbao.pages.hometop.userinfo.CarInfoListActivity;
import com.seltario.hongbao.pages.hometop.userinfo.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cars, from the user centre's car list to adding, editing and deleting a car. */
@RunWith(RobolectricTestRunner.class)
public class CarTest extends AppTestSupport {

    /** Adds a car with type, brand/model and plate prefix from the pickers, edits its engine number, deletes it. */
    @Test
    public void addEditDelete() {
        // This phone is used by no other test, so the list starts empty, as the wait for
        // no_car_layout expects.
        loginAs("13400000141");
        Bundle b = new Bundle();
        b.putInt("isLogin", 1);
        UserInfoActivity info = start(UserInfoActivity.class, b);
        click(info, R.id.user_info_car);
        CarInfoListActivity list = follow(CarInfoListActivity.class);
        waitUntil(() -> list.findViewById(R.id.no_car_layout).getVisibility() == View.VISIBLE);

        rightButton(list).performClick();
        AddCarInfoActivity add = follow(AddCarInfoActivity.class);
        click(add, R.id.car_type_layout);
        CarTypeSelectActivity types = follow(CarTypeSelectActivity.class);
        // The rows may arrive later, so the test polls until there are exactly four before reading
        // row 0.
        waitUntil(() -> count(types, R.id.car_type_select_list) == 4);
        assertEquals("大型汽车", rowText(types, R.id.car_type_select_list, 0, R.id.car_type_text));
        tap(types, R.id.car_type_select_list, 0);
        // The picker's result is delivered against the request AddCarInfo started, so AddCarInfo's
        // result handling fills the type field.
        returnResult(types, add);
        assertEquals("大型汽车", text(add, R.id.car_type_text));

        click(add, R.id.car_type_num_layout);
        CarModelActivity brands = follow(CarModelActivity.class);
        assertEquals("丰田", rowText(brands, R.id.car_type_select_list, 1, R.id.car_type_text));
        tap(brands, R.id.car_type_select_list, 1);
        CarModelSelectActivity models = follow(CarModelSelectActivity.class);
        assertEquals("凯美瑞", rowText(models, R.id.car_type_select_list, 1, R.id.car_type_text));
        tap(models, R.id.car_type_select_list, 1);
        // The model choice goes to the brand screen first, which must finish itself and pass it
        // on; only then does AddCarInfo show brand and model joined by two spaces.
        returnResult(models, brands);
        assertTrue(brands.isFinishing());
        returnResult(brands, add);
        assertEquals("丰田  凯美瑞", text(add, R.id.car_brand_model));

        // The plate prefix opens a popup: cancel keeps the default 粤, and tapping the 京 button
        // closes the popup and sets the field.
        click(add, R.id.car_num);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.cancel_btn).performClick();
        assertFalse(popup.isShowing());
        assertEquals("粤", text(add, R.id.car_num));
        click(add, R.id.car_num);
        assertTrue(popup.isShowing());
        button(popup.getContentView(), "京").performClick();
        assertFalse(popup.isShowing());
        assertEquals("京", text(add, R.id.car_num));

        type(add, R.id.car_card_num, "A66666");
        type(add, R.id.fdj_num, "123456");
        type(add, R.id.cj_num, "654321");
        type(add, R.id.car_name, "李四");
        type(add, R.id.phone_num, "13400000141");
        // The bar's right button saves. Once the screen finishes, its result goes back to the
        // list, which must then show one row with brand and model and with the prefix joined to
        // the plate.
        rightButton(add).performClick();
        waitUntil(add::isFinishing);
        returnResult(add, list);
        waitUntil(() -> count(list, R.id.illegal_list) == 1);
        assertEquals("丰田  凯美瑞", rowText(list, R.id.illegal_list, 0, R.id.card_type));
        assertEquals("京A66666", rowText(list, R.id.illegal_list, 0, R.id.crd_num));
        // Type id 01 is what the backend stored for the type picked at row 0.
        assertTrue(postAs("app/get_app_user_autocar_url", "").contains("\"vehicleTypeId\":\"01\""));

        tap(list, R.id.illegal_list, 0);
        AddCarInfoActivity edit = follow(AddCarInfoActivity.class);
        assertEquals("编辑车辆", text(edit, R.id.xt_title));
        assertEquals("大型汽车", text(edit, R.id.car_type_text));
        assertEquals("A66666", text(edit, R.id.car_card_num));
        // In edit mode the first press switches the button to 完成 and the second press saves.
        Button editButton = rightButton(edit);
        editButton.performClick();
        assertEquals("完成", editButton.getText().toString());
        type(edit, R.id.fdj_num, "777777");
        editButton.performClick();
        waitUntil(edit::isFinishing);
        // The row count stays 1 after an edit, so the test detects the reload by the adapter being
        // replaced.
        ListAdapter before = ((ListView) list.findViewById(R.id.illegal_list)).getAdapter();
        returnResult(edit, list);
        waitUntil(() -> ((ListView) list.findViewById(R.id.illegal_list)).getAdapter() != before);
        String cars = postAs("app/get_app_user_autocar_url", "");
        assertTrue(cars.contains("\"engineNo\":\"777777\"") && cars.contains("\"plateNo\":\"京A66666\""));

        ListView lv = list.findViewById(R.id.illegal_list);
        // Delete is on long press; the listener is called directly with a null view for row 0,
        // then the prompt's 是 button confirms.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        confirmPrompt();
        waitUntil(() -> count(list, R.id.illegal_list) == 0);
        assertTrue(postAs("app/get_app_user_autocar_url", "").contains("\"data\":[]"));
    }

    /** AddCarInfo's checks in order, then the server's duplicate-plate error with an empty phone. */
    @Test
    public void addCarChecks() {
        loginAs("13400000142");
        // Plate 粤B54321 is saved beforehand so that the form's final submit of the same plate is
        // refused.
        postAs("app/save_app_user_autocar_url", "plateNo=粤B54321&vehicleTypeId=02&brandName=大众&modelName=朗逸");
        AddCarInfoActivity add = start(AddCarInfoActivity.class, null);
        Button done = rightButton(add);
        done.performClick();
        assertEquals("请选择车辆类型", ShadowToast.getTextOfLatestToast());
        click(add, R.id.car_type_layout);
        // pick answers the picker request directly with a hand-built result instead of driving the
        // picker screen.
        pick(add, new Intent().putExtra("carType", "小型汽车").putExtra("carTypeId", "02"));
        done.performClick();
        assertEquals("请选择车辆型号", ShadowToast.getTextOfLatestToast());
        click(add, R.id.car_type_num_layout);
        pick(add, new Intent().putExtra("carBrand", "大众").putExtra("carModel", "朗逸"));
        // Each row holds the toast the next press must show, then the field and value that get
        // past it. Five and seven characters are refused for engine and frame numbers, and six
        // pass. The phone starts with ten digits so its check fires, then is emptied, so the last
        // press sends an empty phone.
        Object[][] steps = {{"请填写车牌号码", R.id.car_card_num, "B54321"}, {"请填写发动机号", R.id.fdj_num, "12345"},
                {"请正确填写发动机号后六位", R.id.fdj_num, "123456"}, {"请填写车架号", R.id.cj_num, "1234567"},
                {"请正确填写车架号后六位", R.id.cj_num, "123456"}, {"请填写正确的手机号码", R.id.phone_num, ""}};
        type(add, R.id.phone_num, "1340000014");
        for (Object[] s : steps) {
            done.performClick();
            assertEquals(s[0], ShadowToast.getTextOfLatestToast());
            type(add, (Integer) s[1], (String) s[2]);
        }
        done.performClick();
        // The backend refuses the duplicate plate, and the screen stays open.
        waitForToast("该车辆已添加");
        assertFalse(add.isFinishing());
    }

    /**
     * Takes the request the screen started for a result and delivers result to it with RESULT_OK.
     */
    private static void pick(Activity a, Intent result) {
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }


    /**
     * Depth-first search for the first Button whose text equals text exactly; returns null when
     * none matches.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
