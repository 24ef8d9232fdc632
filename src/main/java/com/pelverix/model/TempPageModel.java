package com.pelverix.model;

public class TempPageModel {
}
