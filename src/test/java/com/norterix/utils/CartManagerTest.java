/*
 * Tests CartManager against a fresh ECart that is put into Session before each test. line adds a
 * product with an id, the tag "tag-" plus that id, a count and a max count. The tests cover the
 * badge text, the canAddCount limits, and raising or lowering a line's count by its tag. Ids and
 * tags match without regard to case.
 */
package com.norterix.utils;

import com.norterix.entity.Session;
import com.norterix.entity.model.ECart;
import com.norterix.entity.model.EProduct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CartManagerTest {
    /**
     * CartManager is a singleton; it works on the cart swapped into Session by emptyCart.
     */
    private final CartManager cartManager = CartManager.getInstance();
    private ECart cart;

    @Before
    public void emptyCart() {
        cart = new ECart();
        Session.getInstance().setCart(cart);
    }

    private EProduct line(String id, int count, int maxCount) {
        EProduct product = new EProduct();
        product.setCommodityId(id);
        product.setTag("tag-" + id);
        product.setCount(count);
        product.setMaxCount(maxCount);
        cart.getCommoditys().add(product);
        return product;
    }

    @Test
    public void badgeShowsTheQuantitiesUpTo99() {
        // An empty cart gives an empty badge, not "0".
        assertEquals("", cartManager.getCartBadgeText());
        line("a", 3, 20);
        EProduct b = line("b", 2, 200);
        assertEquals("5", cartManager.getCartBadgeText());
        b.setCount(97);
        // 3 + 97 = 100, which is over 99 and so shows as "99+".
        assertEquals("99+", cartManager.getCartBadgeText());
    }

    @Test
    public void canAddCountKeepsToTheLineLimitOrTheDefault() {
        line("a", 18, 20);
        line("b", 18, 0);
        // "A" finds line "a": 18 + 2 = 20 fits its max of 20, while 18 + 3 = 21 does not, whatever
        // the default passed.
        assertTrue(cartManager.canAddCount("A", 2, 99));
        assertFalse(cartManager.canAddCount("a", 3, 99));
        // Line b has max count 0, so the passed 20 is the limit: 18 + 2 = 20 fits, 18 + 3 = 21
        // does not.
        assertTrue(cartManager.canAddCount("b", 2, 20));
        assertFalse(cartManager.canAddCount("b", 3, 20));
        // For an id not in the cart, only the requested count is held to the limit.
        assertTrue(cartManager.canAddCount("new", 20, 20));
        assertFalse(cartManager.canAddCount("new", 21, 20));
        // An empty id is refused even when the count fits.
        assertFalse(cartManager.canAddCount("", 1, 20));
    }

    @Test
    public void countStaysBetweenOneAndTheLimit() {
        EProduct a = line("a", 1, 2);
        // Count 1 cannot go lower; it rises to its max of 2 through the upper-case tag, and one
        // more step fails.
        assertFalse(cartManager.decreaseCount("tag-a"));
        assertTrue(cartManager.increaseCount("TAG-A"));
        assertFalse(cartManager.increaseCount("tag-a"));
        assertEquals(2, a.getCount());
        assertTrue(cartManager.decreaseCount("tag-a"));
        assertEquals(1, a.getCount());
        // After the count changes, the line's selected flag is "1".
        assertEquals("1", a.getSelected());
    }
}
