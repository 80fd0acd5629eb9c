/*
 * Declares an empty AppCompatActivity subclass with no behaviour of its own.
 */
package com.component.demo;

import android.support.v7.app.AppCompatActivity;

public class TestActionActivity extends AppCompatActivity {
}
