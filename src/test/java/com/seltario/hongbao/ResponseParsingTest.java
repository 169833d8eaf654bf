/*
 * Plain JUnit tests of BaseResponseWrapper.parse, which reads the code, msg and data envelope and
 * returns data converted to the requested Class or Type. The cases are object data, {} data, list
 * data typed with a Gson TypeToken, and data given as a JSON string that is either empty-like or
 * holds escaped JSON. Reusing one wrapper shows that it keeps the code and msg of its latest
 * parse.
 */
package com.seltario.hongbao;

import com.google.gson.reflect.TypeToken;
import com.seltario.hongbao.entitys.CarTypeSelectEntity;
import com.seltario.hongbao.entitys.HomeMessageEntity;
import com.seltario.hongbao.entitys.base.BaseResponseWrapper;
import com.seltario.hongbao.entitys.base.BaseResponseWrapper.EmptyEntity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The response envelope's data parsing. */
public class ResponseParsingTest {

    /** An object parses into the type, {} gives null, a list into a List type; code and msg are kept. */
    @Test
    public void dataObjectsAndListsParseIntoTheType() {
        BaseResponseWrapper<HomeMessageEntity> w = new BaseResponseWrapper<>();
        HomeMessageEntity m = w.parse("{\"code\":\"00000\",\"msg\":\"成功\",\"data\":{\"msgNum\":\"3\",\"packageNum\":\"2\"}}",
                HomeMessageEntity.class);
        assertEquals("3", m.getMsgNum());
        assertEquals("2", m.getPackageNum());
        assertEquals("00000", w.getCode());
        assertEquals("成功", w.getMsg());

        // On the same wrapper, {} data gives null while code and msg are updated to the new reply.
        assertNull(w.parse("{\"code\":\"20001\",\"msg\":\"油卡卡号不存在\",\"data\":{}}", HomeMessageEntity.class));
        assertEquals("20001", w.getCode());
        assertEquals("油卡卡号不存在", w.getMsg());

        // The anonymous TypeToken subclass captures the generic List<CarTypeSelectEntity> type.
        // The JSON key getVehicleTypeName is read back through getGetVehicleTypeName.
        List<CarTypeSelectEntity> types = new BaseResponseWrapper<>().parse("{\"code\":\"00000\",\"msg\":\"\",\"data\":["
                        + "{\"vehicleTypeId\":\"01\",\"getVehicleTypeName\":\"大型汽车\"},{\"vehicleTypeId\":\"02\",\"getVehicleTypeName\":\"小型汽车\"}]}",
                new TypeToken<List<CarTypeSelectEntity>>() {}.getType());
        assertEquals(2, types.size());
        assertEquals("02", types.get(1).getVehicleTypeId());
        assertEquals("小型汽车", types.get(1).getGetVehicleTypeName());
    }

    /** Empty string data gives null, or an EmptyEntity when one is asked for; a non-empty string is parsed as JSON. */
    @Test
    public void stringDataIsEmptyOrParsedAsJson() {
        // Each of "", "{}" and "[]" as string data gives null for an ordinary entity and an
        // EmptyEntity when that type is asked for. The case string is the assertion message, so a
        // failure names it.
        for (String empty : new String[]{"", "{}", "[]"}) {
            String body = "{\"code\":\"00000\",\"msg\":\"ok\",\"data\":\"" + empty + "\"}";
            assertNull(empty, new BaseResponseWrapper<>().parse(body, HomeMessageEntity.class));
            assertTrue(empty, new BaseResponseWrapper<>().parse(body, EmptyEntity.class) instanceof EmptyEntity);
        }
        // Data given as a string of escaped JSON is parsed as an object, here giving 5 and 0.
        HomeMessageEntity m = new BaseResponseWrapper<>().parse(
                "{\"code\":\"00000\",\"msg\":\"ok\",\"data\":\"{\\\"msgNum\\\":\\\"5\\\",\\\"packageNum\\\":\\\"0\\\"}\"}",
                HomeMessageEntity.class);
        assertEquals("5", m.getMsgNum());
        assertEquals("0", m.getPackageNum());
    }
}
