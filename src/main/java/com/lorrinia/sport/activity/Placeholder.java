package com.lorrinia.sport.activity;

class Placeholder {
}
