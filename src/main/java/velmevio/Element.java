package velmevio;

/** Base of the values stored in a ListNode list. */
class Element
{
}
