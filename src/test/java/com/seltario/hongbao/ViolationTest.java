/*
 * Tests the violation query from Home: IllegalSelectActivity lists saved queries and needs its
 * agreement box ticked, IllegalAddActivity takes a car from CarInfoListActivity and a city from
 * SelectCityActivity, and IllegaDetailActivity shows the query's totals and records and can switch
 * city. Each picked row or changed city is handed back to the waiting screen with returnResult,
 * and saved queries are checked both on screen and through the backend.
 */
package com.seltario.hongbao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.homepage.IllegaDetailActivity;
import com.seltario.hongbao.pages.homepage.IllegalAddActivity;
import com.seltario.hongbao.pages.homepage.IllegalSelectActivity;
import com.seltario.hongbao.pages.homepage.SelectCityActivity;
import com.seltario.hongbao.pages.hometop.userinfo.CarInfoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The violation query, from Home's tile through adding a query to its results, city switch, saved list and delete. */
@RunWith(RobolectricTestRunner.class)
public class ViolationTest extends AppTestSupport {

    /** Queries 粤B12345 in 深圳, switches to 广州, finds both saved queries, deletes one, then switches to 北京 with no records. */
    @Test
    public void queryAndSavedList() {
        loginAs("13400000151");
        // Saving a car first gives CarInfoListActivity one row to pick; the select screen starts
        // with no saved queries.
        postAs("app/save_app_user_autocar_url", "plateNo=粤B12345&vehicleTypeId=02&brandName=大众&modelName=朗逸");
        HomeMainActivity home = start(HomeMainActivity.class, null);
        click(home, R.id.wzcx);
        IllegalSelectActivity select = follow(IllegalSelectActivity.class);
        // no_car_layout becoming visible marks the empty saved-query list as loaded before the
        // agreement box is ticked.
        waitUntil(() -> select.findViewById(R.id.no_car_layout).getVisibility() == View.VISIBLE);
        click(select, R.id.agreement_check);
        rightButton(select).performClick();
        IllegalAddActivity add = follow(IllegalAddActivity.class);

        click(add, R.id.car_info_layout);
        CarInfoListActivity cars = follow(CarInfoListActivity.class);
        waitUntil(() -> count(cars, R.id.illegal_list) == 1);
        tap(cars, R.id.illegal_list, 0);
        returnResult(cars, add);
        // Returning the car fills the plate, and the brand and model joined by two spaces.
        assertEquals("粤B12345", text(add, R.id.car_num));
        assertEquals("大众  朗逸", text(add, R.id.car_model));
        click(add, R.id.city_layout);
        SelectCityActivity city = follow(SelectCityActivity.class);
        // City rows are picked by position: 0 gives 广州, 1 gives 深圳 and 2 gives 北京, as the later
        // asserts show.
        tap(city, R.id.car_type_select_list, 1);
        returnResult(city, add);
        assertEquals("深圳", text(add, R.id.city_name));

        click(add, R.id.next_btn);
        IllegaDetailActivity detail = follow(IllegaDetailActivity.class);
        // wei reaching 2 marks the 深圳 result as loaded; its two records are checked by row below.
        waitUntil(() -> "2".equals(text(detail, R.id.wei)));
        assertEquals("6", text(detail, R.id.fen));
        assertEquals("300", text(detail, R.id.qian));
        assertEquals("粤B12345", text(detail, R.id.car_card_num_edit));
        assertEquals("深圳", text(detail, R.id.city_edit));
        assertEquals("200元", rowText(detail, R.id.detail_list_view, 0, R.id.money_text));
        assertEquals("深圳市福田区滨河大道", rowText(detail, R.id.detail_list_view, 1, R.id.address_text));

        // The detail's right button reopens the city list; returning 广州 reruns the query for the
        // same car.
        rightButton(detail).performClick();
        SelectCityActivity city2 = follow(SelectCityActivity.class);
        tap(city2, R.id.car_type_select_list, 0);
        returnResult(city2, detail);
        waitUntil(() -> "1".equals(text(detail, R.id.wei)));
        assertEquals("0", text(detail, R.id.fen));
        assertEquals("150", text(detail, R.id.qian));
        assertEquals("广州", text(detail, R.id.city_edit));

        // Finishing the add screen and returning its result makes the select screen reload, now
        // listing both saved queries with the newest, 广州, first.
        add.finish();
        returnResult(add, select);
        waitUntil(() -> count(select, R.id.illegal_list) == 2);
        assertEquals("广州", rowText(select, R.id.illegal_list, 0, R.id.illegal_city));
        assertEquals("深圳", rowText(select, R.id.illegal_list, 1, R.id.illegal_city));
        assertEquals("粤B12345", rowText(select, R.id.illegal_list, 1, R.id.crd_num));
        // The agreement box is still ticked, so tapping a saved query opens its results again.
        tap(select, R.id.illegal_list, 1);
        IllegaDetailActivity again = follow(IllegaDetailActivity.class);
        waitUntil(() -> "2".equals(text(again, R.id.wei)));

        ListView lv = select.findViewById(R.id.illegal_list);
        // Long-pressing row 0 deletes the 广州 query after the prompt; the backend's saved list is
        // checked as well as the screen.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        confirmPrompt();
        waitUntil(() -> count(select, R.id.illegal_list) == 1);
        assertEquals("深圳", rowText(select, R.id.illegal_list, 0, R.id.illegal_city));
        assertFalse(postAs("app/illegal_select_url", "").contains("4401"));

        // The reopened 深圳 detail switches to 北京, which has no records, so the list empties and
        // every total reads 0.
        rightButton(again).performClick();
        SelectCityActivity city3 = follow(SelectCityActivity.class);
        tap(city3, R.id.car_type_select_list, 2);
        returnResult(city3, again);
        waitUntil(() -> count(again, R.id.detail_list_view) == 0);
        assertEquals("北京", text(again, R.id.city_edit));
        assertEquals("0", text(again, R.id.wei));
        assertEquals("0", text(again, R.id.fen));
        assertEquals("0", text(again, R.id.qian));
    }

    /** The agreement check on 添加 and on a saved query, then IllegalAdd's car and city checks. */
    @Test
    public void queryChecks() {
        loginAs("13400000152");
        String car = postAs("app/save_app_user_autocar_url", "plateNo=京A88888&vehicleTypeId=02&brandName=丰田&modelName=卡罗拉");
        // The car's id is cut from the save reply by a regex, with (?s) letting it span lines, and
        // used to save a query straight through the backend, giving the select screen one row
        // without the add screen.
        postAs("app/get_peccany_query_list_url", "cityId=1100&id=" + car.replaceAll("(?s).*\"id\":\"([^\"]+)\".*", "$1"));
        IllegalSelectActivity select = start(IllegalSelectActivity.class, null);
        waitUntil(() -> count(select, R.id.illegal_list) == 1);
        // The box starts unchecked, so both adding and opening a saved query are refused with
        // 请先同意服务协议.
        assertFalse(((CheckBox) select.findViewById(R.id.agreement_check)).isChecked());
        rightButton(select).performClick();
        assertEquals("请先同意服务协议", ShadowToast.getTextOfLatestToast());
        // Resetting makes the next toast read come from the row tap, not the button.
        ShadowToast.reset();
        tap(select, R.id.illegal_list, 0);
        assertEquals("请先同意服务协议", ShadowToast.getTextOfLatestToast());
        // The refused row tap must not start any screen.
        assertTrue(shadowOf(select).getNextStartedActivity() == null);

        IllegalAddActivity add = start(IllegalAddActivity.class, null);
        click(add, R.id.next_btn);
        assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
        click(add, R.id.car_info_layout);
        // The car picker's result is faked with only carNum and carId, leaving no city chosen.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("carNum", "京A88888").putExtra("carId", "1"));
        // Clearing the recorded starts lets the null check below see only what the second next tap
        // starts.
        clearStarted();
        click(add, R.id.next_btn);
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(add).getNextStartedActivity() == null);
    }
}
