package com.norterix.net;

import com.norterix.entity.model.EGood;
import com.norterix.honor.TestShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ApiClient2Test {

    @Test
    public void goodDetailIsTheGoodsElseTheMessageElseNull() throws Exception {
        TestShop.start();
        assertEquals("烟台红富士苹果", ((EGood) ApiClient2.getGoodDetail("1001", null)).getCommodityName());
        assertEquals("商品不存在或已下架", ApiClient2.getGoodDetail("none", null));
        TestShop.stop();
        assertNull(ApiClient2.getGoodDetail("1001", null));
    }
}
